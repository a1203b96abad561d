/*
 * Holds a position as X and Y plus a fix time, all zero by default.
 */
package com.dorletro.onlinedvr.service.models;

public class Gps {
    public double X = 0.0;
    public double Y = 0.0;
    public long GpsTime = 0;

    public Gps() {
    }
}
