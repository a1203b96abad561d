/*
 * Models one camera command: mode, status, camera, a UTC creation time and an optional URL
 * payload. Every constructor chains to the no-argument one for the timestamp, then stores plain
 * Data or its Record subclass depending on whether a duration is given, and a Value only when URLs
 * are passed, leaving value null otherwise.
 */
package com.dorletro.onlinedvr.service.models;

import com.dorletro.onlinedvr.service.utils.Helper;

import java.util.ArrayList;

public class Action {
    public enum ActionMode {
        CAPTURE("CAPTURE"),
        RECORD("RECORD"),
        LIVE("LIVE");
        private String value;

        ActionMode(String name) {
            this.value = name;
        }

        public final String getValue() {
            return value;
        }
    }

    public enum Status {
        IDLE(0),
        NEW(1),
        PENDING(2),
        SUCCESS(3),
        STOP(4),
        ERROR(5),
        PROGESS(6);
        private int value;

        Status(int val) {
            this.value = val;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * DUAL is 0, FRONT 1 and BACK 2, so getValue differs from the ordinal.
     */
    public enum Camera {
        FRONT(1),
        BACK(2),
        DUAL(0);
        private int value;

        Camera(int val) {
            this.value = val;
        }

        public final int getValue() {
            return value;
        }

        public final String getStringValue() {
            // The initial FRONT is only a fallback; the switch covers all three constants.
            String res = "FRONT";
            switch (this) {
                case BACK:
                    res = "BACK";
                    break;
                case FRONT:
                    res = "FRONT";
                    break;
                case DUAL:
                    res = "DUAL";
                    break;
            }
            return res;
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing Action, as the constructors
     * supply.
     */
    public class Data {
        public Camera camera = Camera.FRONT;
        public int progress = 0;

        public Data(Camera cam) {
            camera = cam;
        }
    }

    /**
     * Subclass so the data field can hold either form; duration is boxed but set from an int here.
     */
    public class Record extends Data {
        public Integer duration = 0;

        public Record(Camera cam, int duration) {
            super(cam);
            this.duration = duration;
        }
    }

    public class Value {
        public ArrayList<String> url;

        public Value(ArrayList<String> url) {
            // Copies the list, so later edits to the caller's list do not show here; a null list
            // throws.
            this.url = new ArrayList<>(url);
        }
    }

    public Status status;
    public Data data;
    public Value value;
    public long date;
    public ActionMode name;

    public Action() {
        // Sets date before anything else so every construction path has a timestamp.
        date = Helper.getUtcMillis();
    }

    public Action(ActionMode name, Status status, Camera cam) {
        this();
        this.name = name;
        this.status = status;
        data = new Data(cam);
    }

    public Action(ActionMode name, Status status, Camera cam, int duration) {
        this();
        this.name = name;
        this.status = status;
        data = new Record(cam, duration);
    }
    public Action(ActionMode name, Status status, Camera cam, int duration, ArrayList<String> url) {
        this();
        this.name = name;
        this.status = status;
        data = new Record(cam, duration);
        value = new Value(url);
    }
    public Action(ActionMode name, Status status, Camera cam, ArrayList<String> url) {
        this();
        this.name = name;
        this.status = status;
        data = new Data(cam);
        value = new Value(url);
    }
}
