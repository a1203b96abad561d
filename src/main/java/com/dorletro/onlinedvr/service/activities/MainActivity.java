package com.dorletro.onlinedvr.service.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletro.onlinedvr.service.models.CloudConfig;
import com.dorletro.onlinedvr.service.models.Result;
import com.dorletro.onlinedvr.service.models.Token;
import com.dorletro.onlinedvr.service.utils.DeviceState;
import com.dorletro.onlinedvr.service.utils.FirebaseSync;
import com.dorletro.onlinedvr.service.utils.Helper;
import com.dorletro.onlinedvr.service.utils.RemoteApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

/**
 * Gets the device's Firebase token and cloud config from the device API, signs in to Firebase and
 * starts answering the requests of this device.
 */
public class MainActivity extends Activity {
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    FirebaseSync firebaseSync;
    Disposable startup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.checkPlayServices(this, PLAY_SERVICES_RESOLUTION_REQUEST);
        DeviceState.getInstance().initDeviceInfo(this);
        startup = Observable.fromCallable(this::fetchToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::signIn, Throwable::printStackTrace);
    }

    // An empty or unreadable answer throws here, and the error ends the start.
    private Token fetchToken() {
        RemoteApi api = new RemoteApi();
        Gson gson = Helper.createGson();
        String imei = DeviceState.getInstance().getDeviceId();
        Result<Token> token = gson.fromJson(api.requestApi(RemoteApi.ApiEndpoint.FIREBASE_TOKEN, imei),
                new TypeToken<Result<Token>>() {}.getType());
        Result<CloudConfig> config = gson.fromJson(api.requestApi(RemoteApi.ApiEndpoint.CLOUD_CONFIG, imei),
                new TypeToken<Result<CloudConfig>>() {}.getType());
        DeviceState.getInstance().setToken(token.Data.Token);
        DeviceState.getInstance().setCloudConfig(Objects.requireNonNull(config.Data));
        return token.Data;
    }

    private void signIn(Token token) {
        FirebaseAuth.getInstance().signInWithCustomToken(token.Token).addOnSuccessListener(result -> {
            if (!isDestroyed()) {
                firebaseSync = new FirebaseSync(getApplicationContext(), result.getUser().getUid(), token.DeviceId);
                firebaseSync.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        startup.dispose();
        if (firebaseSync != null) {
            firebaseSync.stop();
        }
        super.onDestroy();
    }
}
