package com.dorletro.onlinedvr.service.dvr;

import android.content.Context;
import android.content.Intent;

// Asks the DVR camera app to start or stop streaming one camera live to the bucket hosts
public class DvrUploader {
    Context context;
    String accessKeyId;
    String accessKeySecret;
    String[] bucketHosts;

    public DvrUploader(Context context, String accessKeyId, String accessKeySecret, String[] bucketHosts) {
        this.context = context;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.bucketHosts = bucketHosts;
    }

    public void startLiveUpload(int ep, String driveId) {
        Intent intent = new Intent("com.car.camera.living");
        intent.putExtra("operation", "start");
        intent.putExtra("ep", ep);
        intent.putExtra("driveId", driveId);
        intent.putExtra("accessKeyId", accessKeyId);
        intent.putExtra("accessKeySecret", accessKeySecret);
        intent.putExtra("bucketHosts", bucketHosts);
        context.sendBroadcast(intent);
    }

    public void stopLiveUpload(int ep) {
        Intent intent = new Intent("com.car.camera.living");
        intent.putExtra("operation", "stop");
        intent.putExtra("ep", ep);
        context.sendBroadcast(intent);
    }
}
