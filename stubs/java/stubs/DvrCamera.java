/*
 * Stand-in for the DVR camera app (a device, not rebuilt): answers the broadcast com.car.monitor
 * with a file per camera written into a folder, and keeps which cameras stream live from
 * com.car.camera.living.
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DvrCamera extends BroadcastReceiver {
    private final File folder;
    private int shots;
    public boolean rearCameraConnected = true;
    /** Each request as "operation cam length". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Live endpoint (70 front, 66 back) to its drive id. */
    public final Map<Integer, String> streaming = new ConcurrentHashMap<>();

    public DvrCamera(Context context, File folder) {
        this.folder = folder;
        IntentFilter filter = new IntentFilter("com.car.monitor");
        filter.addAction("com.car.camera.living");
        context.getApplicationContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String operation = intent.getStringExtra("operation");
        if (intent.getAction().equals("com.car.camera.living")) {
            int ep = intent.getIntExtra("ep", 0);
            if ("start".equals(operation)) streaming.put(ep, intent.getStringExtra("driveId"));
            else streaming.remove(ep);
            return;
        }
        int cam = intent.getIntExtra("cam", 1);
        int length = intent.getIntExtra("length", 0);
        requests.add(operation + " " + cam + " " + length);
        boolean video = "video".equals(operation);
        String key = video ? "videourl" : "imgurl";
        try {
            JSONObject result = new JSONObject();
            // cam 1 is the front camera, 2 the rear one and 0 both
            if (cam != 2) result.put(key, write(video, "F", length));
            if (cam != 1 && rearCameraConnected) result.put(key + "rear", write(video, "R", length));
            notify(context, intent, "progress", 50, null);
            notify(context, intent, "capd", 100, result.toString());
        } catch (Exception e) {
            notify(context, intent, "capd", 0, "");
        }
    }

    // A photo is 100 KB, a clip 32 KB per second.
    private String write(boolean video, String side, int length) throws IOException {
        folder.mkdirs();
        File file = new File(folder, String.format("%d_%d%s.%s", System.currentTimeMillis(), ++shots, side, video ? "mp4" : "jpg"));
        byte[] data = new byte[video ? 32 * 1024 * Math.max(length, 1) : 100 * 1024];
        new Random().nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }

    private static void notify(Context context, Intent request, String operation, int percent, String result) {
        Intent reply = new Intent("com.car.monitor.notify");
        reply.putExtra("id", request.getLongExtra("id", 0));
        reply.putExtra("operation", operation);
        reply.putExtra("percent", percent);
        reply.putExtra("result", result);
        context.sendBroadcast(reply);
    }
}
