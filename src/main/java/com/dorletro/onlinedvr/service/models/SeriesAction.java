/*
 * Plain field holder for a series request: ids plus duration, distance, start time and angle.
 */
package com.dorletro.onlinedvr.service.models;

public class SeriesAction {
    public String RequestId;
    public String firebaseActionId;
    public int DeviceId;
    public int CompanyId;
    public int Duration;
    public int Distance;
    public int Fromtime;
    public int Angle;
}
