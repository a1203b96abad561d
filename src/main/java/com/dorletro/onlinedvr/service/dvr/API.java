/*
 * Routes notify broadcasts to callbacks by request id, holding each callback only weakly, so a
 * listener that is no longer referenced elsewhere gets nothing.
 */
package com.dorletro.onlinedvr.service.dvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class API extends BroadcastReceiver {
    /**
     * Keys come from the id extra; a cleared reference is skipped without error.
     */
    private HashMap<Long, WeakReference<CameraCallback>> listeners = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.car.monitor.notify")) {
            long requestId = intent.getLongExtra("id", 0);
            String operation = intent.getStringExtra("operation");
            int percent = intent.getIntExtra("percent", 0);
            String result = intent.getStringExtra("result");

            WeakReference<CameraCallback> weakcb = listeners.get(requestId);
            if (weakcb != null) {
                CameraCallback callback = weakcb.get();
                if (callback != null) {
                    // Only capd delivers the result string; any other operation on a known id
                    // counts as progress, with percent defaulting to 0.
                    if (operation.equals("capd")) {
                        callback.onResult(result);
                    } else {
                        callback.onProgress(percent);
                    }
                }
            }


        }
    }

    public interface CameraCallback {
        void onResult(String result);

        void onProgress(int percent);
    }
}
