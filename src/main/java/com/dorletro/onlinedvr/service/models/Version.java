/*
 * Pairs a device id with an app version string, both set by the constructor.
 */
package com.dorletro.onlinedvr.service.models;

public class Version {
    public String DeviceId;
    public String Version;
    public Version(String deviceId, String appVersion) {
        DeviceId=deviceId;
        Version=appVersion;
    }
}
