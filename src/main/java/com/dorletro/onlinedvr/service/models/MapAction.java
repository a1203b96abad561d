/*
 * Plain field holder for a capture request; RawData starts empty, the rest at defaults.
 */
package com.dorletro.onlinedvr.service.models;

public class MapAction {
    public int CaptureBefore;
    public int CaptureInTime;
    public int Duration;
    public String Id;
    public int SystemTime;
    public String RawData = "";
    public String key;
}
