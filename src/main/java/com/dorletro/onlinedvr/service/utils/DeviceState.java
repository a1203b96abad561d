package com.dorletro.onlinedvr.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorletro.onlinedvr.service.models.CloudConfig;

public class DeviceState
{
  private final static String NETWORK_TAG = DeviceState.class.getSimpleName() + ".NETWORK";
  public final static String NETWORK_PREFS = NETWORK_TAG + ".NETWORK";

  private String deviceId = "";
  private String phoneNumber = "";
  private String serialNumber = "";
  private String token = "";
  private CloudConfig cloudConfig = new CloudConfig();

  private final static DeviceState instance = new DeviceState();

  final public static DeviceState getInstance() {
    return instance;
  }

  public CloudConfig getCloudConfig() {
    return cloudConfig;
  }

  public String getToken() {
    return token;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void initDeviceInfo(Context context) {
    TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if(tMgr != null) {
      deviceId = tMgr.getDeviceId();
      phoneNumber = tMgr.getLine1Number();
      if(Helper.isNullOrEmpty(phoneNumber)) {
        phoneNumber = "Unknown";
      }
    }
    serialNumber = Helper.getSystemProperty("ro.device.id", Build.SERIAL);
  }

  boolean getNetworkFlag(Context context) {
    return context.getSharedPreferences(NETWORK_PREFS, Context.MODE_PRIVATE)
        .getBoolean(NETWORK_PREFS, false);
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public boolean isNetworkEnabled(Context context) {
    return getNetworkFlag(context);
  }


  void setNetworkFlag(Context context, boolean flag) {
    SharedPreferences.Editor editor = context.getSharedPreferences(NETWORK_PREFS, Context.MODE_PRIVATE).edit();
    editor.putBoolean(NETWORK_PREFS, flag);
    editor.commit();
  }

  public void setCloudConfig(CloudConfig config) {
    cloudConfig = config;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setNetworkEnabled(Context context, boolean enabled) {
    setNetworkFlag(context, enabled);
  }
}
