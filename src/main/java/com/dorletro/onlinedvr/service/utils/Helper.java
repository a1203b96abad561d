package com.dorletro.onlinedvr.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorletro.onlinedvr.service.activities.MainActivity;
import com.dorletro.onlinedvr.service.dvr.API;
import com.dorletro.onlinedvr.service.dvr.DvrUploader;
import com.dorletro.onlinedvr.service.models.Action;
import com.dorletro.onlinedvr.service.models.Update;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Helper {
    public static String TAG = Helper.class.getSimpleName();

    private static String toHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; ++i)
            hex += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        return hex;
    }

    static public void deleteFiles(ArrayList<String> fileList) {
        for (String filepath : fileList) {
            File f = new File(filepath);
            f.delete();
        }
    }

    static public Observable<ArrayList<String>> captureMedia(Context context, final Action action) {
        return Observable.create(emitter -> {
            API.CameraCallback callback = new API.CameraCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onResult(String response) {
                    try {
                        JSONTokener tokener = new JSONTokener(response);
                        JSONObject json = new JSONObject(tokener);

                        emitter.onNext(extractUrls(json, action));
                        emitter.onComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            final CameraAction cameraAction = new CameraAction(context, callback);

            switch (action.name) {
                case CAPTURE:
                    switch (action.status) {
                        case NEW:
                            cameraAction.requestImage(action.data.camera.getValue());
                            break;
                    }
                    break;
                case RECORD:
                    switch (action.status) {
                        case NEW:
                            cameraAction.requestVideo(action.data.camera.getValue(), 0, ((Action.Record) action.data).duration - 1);
                            break;
                    }
                    break;
            }
        });
    }

    static public void handleLiveAction(DvrUploader dvrUploader, final Action action) {
        switch (action.name) {
            case LIVE:
                switch (action.status) {
                    case NEW: {
                        Action.Camera camera = action.data.camera;
                        int ep = 66;
                        if (camera == Action.Camera.FRONT) {
                            ep = 70;
                        }
                        String driveId = String.format("%s_%s", getSystemProperty("ro.device.id", Build.SERIAL), camera.getStringValue());
                        dvrUploader.startLiveUpload(ep, driveId);
                        break;
                    }
                    case STOP: {
                        int ep = 66;
                        if (action.data.camera == Action.Camera.FRONT) {
                            ep = 70;
                        }
                        dvrUploader.stopLiveUpload(ep);
                        break;
                    }
                }
                break;
        }
    }

    static public Observable<String> downloadApk(Context context, String url) {
        return Observable.create(emitter -> {
            String downloadFilePath = "";
            try {
                File directory = new File(context.getExternalFilesDir(null).getAbsolutePath());
                File file = new File(directory + "/update.apk");
                file.createNewFile();
                URL urlObj = new URL(url);
                URLConnection urlConn = urlObj.openConnection();
                urlConn.connect();
                int fileLength = urlConn.getContentLength();
                DataInputStream is = new DataInputStream(urlObj.openStream());
                byte[] buffer = new byte[fileLength];
                is.readFully(buffer);
                is.close();
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                fos.write(buffer);
                fos.flush();
                fos.close();
                downloadFilePath = file.getAbsolutePath();
                emitter.onNext(downloadFilePath);
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    static public String fileMd5(String filepath) {
        byte[] buffer = new byte[1024];
        InputStream fis = null;
        String ret = "";
        try {
            fis = new FileInputStream(filepath);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0)
                    md5.update(buffer, 0, numRead);
            }
            ret = toHex(md5.digest());
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    static public int getGmsVersionCode(Context context) {
        int ret = 0;
        try {
            ret = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getStartOfDayMillis() {
        DateTime dateTime = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay();
        return String.format("%d", dateTime.getMillis());
    }

    static public long getUtcMillis() {
        DateTime dateTime = new DateTime(DateTimeZone.UTC);
        return dateTime.getMillis();
    }

    public static Gson createGson() {
        return new GsonBuilder().create();
    }

    private static String getSHA1(String sToEncrypt) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
        byte[] bytes = sToEncrypt.getBytes("iso-8859-1");
        digest.update(bytes, 0, bytes.length);
        bytes = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            int block = (b >>> 4) & 0xf;
            for (int i = 0; i < 2; i++) {
                if (block >= 0 && block <= 9)
                    sb.append((char) (48 + block));
                else
                    sb.append((char) (97 + (block - 10)));
                block = b & 0xf;
            }
        }
        return sb.toString();
    }

    public static String getPublicApiKey() {
        return new Helper().getStringJNI(DeviceState.getInstance().getDeviceId());
    }

    private native String getStringJNI(String deviceId);

    public static long totalFileSize(ArrayList<String> files) {
        long ret = 0;
        for (String file : files) {
            Uri fileUri = Uri.fromFile(new File(file));
            File f = new File(fileUri.getPath());
            ret += f.length();
        }
        return ret;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // android.os.SystemProperties is read through reflection
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }
    }

    static public void silentInstall(Context context, String appPath, String packageName, String className) {
        Intent intent = new Intent("android.intent.action.SILENCE_INSTALL");
        intent.putExtra("appPath", appPath);
        intent.putExtra("packageName", packageName);
        intent.putExtra("className", className);
        context.sendBroadcast(intent);
    }

    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }

    public static String getStringPref(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "");

    }

    public static Action parseActionSnapshot(DataSnapshot dataSnapshot) {
        Action action = new Action(Action.ActionMode.CAPTURE, Action.Status.ERROR, Action.Camera.FRONT);
        Gson gson = new GsonBuilder().create();
        String json = "";

        Object cloudAction = null;
        for (DataSnapshot item : dataSnapshot.getChildren()) {
            cloudAction = item.getValue();
        }

        if (cloudAction != null)
            json = gson.toJson(cloudAction);

        if (!Helper.isNullOrEmpty(json)) {
            final JsonElement element = gson.fromJson(json, JsonElement.class);
            action = gson.fromJson(json, Action.class);
            if (action.name == Action.ActionMode.RECORD) {
                if (action.status == Action.Status.NEW) {
                    if (element.getAsJsonObject().get("data") != null) {
                        action.data = gson.fromJson(element.getAsJsonObject().get("data"), Action.Record.class);
                    }
                }
            }
        }
        return action;
    }

    public static ArrayList<String> extractUrls(JSONObject jsonObject, Action action) throws JSONException {
        ArrayList<String> ret = new ArrayList<>();
        String urlKey = "imgurl";
        if (action.name != Action.ActionMode.CAPTURE) {
            urlKey = "videourl";
        }
        String imgurl = null;
        String imgurlrear = null;
        if (jsonObject.has(urlKey) && jsonObject.getString(urlKey).length() > 0) {
            imgurl = jsonObject.getString(urlKey);
        }
        String rearKey = urlKey + "rear";
        if (jsonObject.has(rearKey) && jsonObject.getString(rearKey).length() > 0) {
            imgurlrear = jsonObject.getString(rearKey);
        }
        switch (action.data.camera) {
            case BACK:
                if (imgurlrear == null) {
                    break;
                }
                ret.add(imgurlrear);
                break;
            case FRONT:
                if (imgurl != null) {
                    ret.add(imgurl);
                }
                break;
            case DUAL:
                if (imgurl != null) {
                    ret.add(imgurl);
                }
                if (imgurlrear == null) {
                    break;
                }
                ret.add(imgurlrear);
                break;
        }
        return ret;
    }

    public static void saveStringPref(Context context, String prefsName, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(prefsName, value);
        editor.commit();
    }

    public static Map<String, Object> toMap(Object obj) {
        Gson gson = new GsonBuilder().create();
        String str = createGson().toJson(obj);
        return gson.fromJson(str, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static Disposable downloadAndInstallUpdate(Context context, Update update) {
        return Helper.downloadApk(context, update.url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((filepath) -> {
            if (!filepath.isEmpty() && !update.checksum.isEmpty()) {
                if (Helper.fileMd5(filepath).equals(update.checksum)) {
                    Helper.silentInstall(context, filepath, "com.dorletro.onlinedvr.service", MainActivity.class.getCanonicalName());
                }
            }
        });
    }

    public static void checkPlayServices(Activity activity, int PLAY_SERVICES_RESOLUTION_REQUEST) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

        }
    }

    static {
        System.loadLibrary("dorletro");
    }
}
