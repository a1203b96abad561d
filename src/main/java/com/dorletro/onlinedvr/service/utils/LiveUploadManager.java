package com.dorletro.onlinedvr.service.utils;

import android.content.Context;

import com.dorletro.onlinedvr.service.dvr.DvrUploader;
import com.dorletro.onlinedvr.service.models.Action;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LiveUploadManager {
    final String accessKeyId = DeviceState.getInstance().getCloudConfig().Aliyun.KeyId;
    final String accessKeySecret = DeviceState.getInstance().getCloudConfig().Aliyun.SecretKey;
    final String[] bucketHosts = new String[]{
            DeviceState.getInstance().getCloudConfig().Aliyun.BucketName + "." + DeviceState.getInstance().getCloudConfig().Aliyun.ServerUrl
    };
    DvrUploader dvrUploader = null;
    int liveRetryCount = 2;

    class LiveState {
        boolean active = false;
        int retryCount;
        Action.Camera camera;
    }

    final long timeoutMillis = TimeUnit.MINUTES.toMillis(2);
    LiveState liveState = new LiveState();

    LiveUploadManager(Context context) {
        dvrUploader = new DvrUploader(context, accessKeyId, accessKeySecret, bucketHosts);
        scheduleTick();
    }

    private void onTick(Long tick) {
        if (liveState.retryCount > 0) {
            liveState.retryCount--;
            liveState.active = true;
        }
        else if (liveState.active) {
            stopLive(liveState.camera);
        }
    }

    void startLive(Action.Camera camera) {
        liveState.active = true;
        Action action = new Action(Action.ActionMode.LIVE, Action.Status.NEW, camera);
        Helper.handleLiveAction(dvrUploader, action);
    }

    void onActionEvent(ActionEvent event) {
        Action action = event.action;
        if (action.name == Action.ActionMode.LIVE
                && Helper.getUtcMillis() - action.date < timeoutMillis) {
            if (action.status == Action.Status.NEW || action.status == Action.Status.PENDING) {
                liveState.retryCount = liveRetryCount;
                switchCamera(action.data.camera);
            } else if (action.status == Action.Status.STOP) {
                stopLive(action.data.camera);
            }
        }
    }

    void switchCamera(Action.Camera camera) {
        if (liveState.active && camera != liveState.camera) {
            stopLive(liveState.camera);
        }

        if (!liveState.active) {
            liveState.camera = camera;
            startLive(camera);
        }
    }

    void stopLive(Action.Camera camera) {
        liveState.active = false;
        Action action = new Action(Action.ActionMode.LIVE, Action.Status.STOP, camera);
        Helper.handleLiveAction(dvrUploader, action);
    }

    void scheduleTick() {
        Observable
                .interval(1L, TimeUnit.MINUTES, Schedulers.computation())
                .subscribe((tick) -> {
                    onTick(tick);
                });
    }
}
