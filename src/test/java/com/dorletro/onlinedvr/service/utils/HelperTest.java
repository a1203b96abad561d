package com.dorletro.onlinedvr.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorletro.onlinedvr.service.activities.MainActivity;
import com.dorletro.onlinedvr.service.models.Action;
import com.dorletro.onlinedvr.service.models.Action.ActionMode;
import com.dorletro.onlinedvr.service.models.Action.Camera;
import com.dorletro.onlinedvr.service.models.Action.Status;
import com.dorletro.onlinedvr.service.models.Update;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void updateInstallsOnlyADownloadWithTheGivenMd5() throws Exception {
        byte[] apk = new byte[5000];
        new java.util.Random().nextBytes(apk);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Update update = new Update();
        update.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));

        for (String checksum : new String[]{"", "d41d8cd98f00b204e9800998ecf8427e", md5}) {
            update.checksum = checksum;
            Disposable download = Helper.downloadAndInstallUpdate(app, update);
            StandIns.await(download::isDisposed);
        }
        server.stop(0);

        List<Intent> installs = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("android.intent.action.SILENCE_INSTALL")).collect(Collectors.toList());
        assertEquals(1, installs.size());
        assertEquals(new File(app.getExternalFilesDir(null), "update.apk").getAbsolutePath(), installs.get(0).getStringExtra("appPath"));
        assertEquals("com.dorletro.onlinedvr.service", installs.get(0).getStringExtra("packageName"));
        assertEquals(MainActivity.class.getName(), installs.get(0).getStringExtra("className"));
    }

    @Test
    public void playServicesDialogShowsOnlyWhenTheyAreMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Helper.checkPlayServices(activity, 9000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        StandIns.installPlayServices(activity);
        Helper.checkPlayServices(activity, 9000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    static Action capture(Camera camera) {
        return new Action(ActionMode.CAPTURE, Status.NEW, camera);
    }

    @Test
    public void extractUrlsKeepsTheChosenCamerasNonEmptyPaths() throws Exception {
        JSONObject both = new JSONObject().put("imgurl", "/f.jpg").put("imgurlrear", "/r.jpg");
        JSONObject frontOnly = new JSONObject().put("imgurl", "/f.jpg").put("imgurlrear", "");
        JSONObject rearOnly = new JSONObject().put("imgurlrear", "/r.jpg");

        assertEquals(List.of("/f.jpg", "/r.jpg"), Helper.extractUrls(both, capture(Camera.DUAL)));
        assertEquals(List.of("/r.jpg"), Helper.extractUrls(both, capture(Camera.BACK)));
        assertEquals(List.of(), Helper.extractUrls(frontOnly, capture(Camera.BACK)));
        assertEquals(List.of("/f.jpg"), Helper.extractUrls(frontOnly, capture(Camera.DUAL)));
        assertEquals(List.of(), Helper.extractUrls(rearOnly, capture(Camera.FRONT)));
        assertEquals(List.of("/r.jpg"), Helper.extractUrls(rearOnly, capture(Camera.DUAL)));
        JSONObject clip = new JSONObject().put("imgurl", "/f.jpg").put("videourl", "/f.mp4");
        assertEquals(List.of("/f.mp4"), Helper.extractUrls(clip, new Action(ActionMode.RECORD, Status.NEW, Camera.FRONT, 10)));
    }

    @Test
    public void parseActionSnapshotReadsTheLastEntry() throws Exception {
        StandIns.Watch request = new StandIns.Watch(StandIns.ref("request/parser/DVR0004").child(StandIns.request(
                StandIns.ref("request/parser/DVR0004"),
                new Action(ActionMode.CAPTURE, Status.NEW, Camera.FRONT),
                new Action(ActionMode.RECORD, Status.NEW, Camera.BACK, 10))));
        StandIns.await(() -> request.latest != null);

        Action action = Helper.parseActionSnapshot(request.latest);

        assertEquals(ActionMode.RECORD, action.name);
        assertEquals(Camera.BACK, action.data.camera);
        assertEquals(Integer.valueOf(10), ((Action.Record) action.data).duration);
    }
}
