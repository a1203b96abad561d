/*
 * One track point with integer x and y, company, device and IMEI strings, and an integer time; the
 * constructor stores each argument as given. Coordinates are ints here, unlike the doubles in Gps.
 */
package com.dorletro.onlinedvr.service.models;

public class Waypoint {

    public int x;
    public int y;
    public String company_id;
    public String device_id;
    public String device_imei;
    public int time;

    public Waypoint(int x, int y , String company_id, String device_id, String device_imei, int time) {
        this.x = x; this.y = y;
        this.company_id = company_id;
        this.device_id = device_id;
        this.device_imei = device_imei;
        this.time = time;
    }
}
