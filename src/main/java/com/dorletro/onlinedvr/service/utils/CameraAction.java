/*
 * Sends image or video requests as broadcasts and waits for a single final reply, registering
 * itself on the application context when constructed. A first capd notify or a snapshot callback
 * passes its result to the callback and unregisters; every other notify becomes a progress update.
 */
package com.dorletro.onlinedvr.service.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorletro.onlinedvr.service.dvr.API;

// Asks the DVR camera app for an image/video and forwards its replies to the callback
public class CameraAction extends BroadcastReceiver {
    API.CameraCallback callback;
    Context context;
    IntentFilter filter;
    /**
     * Starts at 1 and rises per request; replies are not matched against it.
     */
    long requestId = 1;
    boolean captureDone=false;

    public CameraAction(Context context, API.CameraCallback callback) {
        this.callback = callback;
        this.context = context;
        filter = new IntentFilter();
        filter.addAction("com.car.monitor.notify");
        filter.addAction("com.car.camera.snapshot.callback");
        context.getApplicationContext().registerReceiver(this, filter);
    }

    /**
     * Nulls context and callback, so it may run only once and no request or reply may follow.
     */
    public void unregister() {
        context.getApplicationContext().unregisterReceiver(this);
        context = null;
        callback = null;
        filter = null;
    }

    public void requestImage(int cam) {
        Intent intent = new Intent("com.car.monitor");
        intent.putExtra("operation", "image");
        intent.putExtra("id", requestId++);
        intent.putExtra("cam", cam);

        context.sendBroadcast(intent);
    }

    /**
     * lengthForward goes into length_forward and length into length; swapping the arguments swaps
     * the durations.
     */
    public void requestVideo(int cam, int lengthForward, int length) {
        Intent intent = new Intent("com.car.monitor");
        intent.putExtra("operation", "video");
        intent.putExtra("id", requestId++);
        intent.putExtra("cam", cam);
        intent.putExtra("length", length);
        intent.putExtra("length_forward", lengthForward);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = "";
        if (intent.getAction().equals("com.car.monitor.notify")) {
            intent.getLongExtra("id", 0);
            String operation = intent.getStringExtra("operation");
            int percent = intent.getIntExtra("percent", 0);
            result = intent.getStringExtra("result");
            // Example: operation video with percent 40 gives onProgress(40) and keeps listening.
            if (!operation.equals("capd") || captureDone) {
                callback.onProgress(percent);
                return;
            }
            captureDone=true;
        } else if (intent.getAction().equals("com.car.camera.snapshot.callback")) {
            // ret and error do not change the outcome; path alone becomes the result and may be
            // null.
            int ret = intent.getIntExtra("ret", -1);
            String error = intent.getStringExtra("error");
            result = intent.getStringExtra("path");

            // khong xoa:
            String raw = "ret = " + ret + " error = " + error + " path = " + result;
        } else return;

        // Unregistering here makes each instance serve one final result.
        callback.onResult(result);
        unregister();
    }
}
