/*
 * Wraps a list of Waypoint, created empty so callers can add at once.
 */
package com.dorletro.onlinedvr.service.models;

import java.util.ArrayList;

public class Waypoints {
    public Waypoints() {
        points = new ArrayList<>();
    }
    public ArrayList<Waypoint> points;
}
