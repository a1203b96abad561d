/*
 * Stand-in for the Firebase Realtime Database SDK: a path in the in-memory FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + String.join("/", FirebaseDatabase.segments(pathString)));
    }

    // A push key starts with its time in milliseconds, kept rising, so later keys sort after earlier ones.
    public DatabaseReference push() {
        long time;
        synchronized (DatabaseReference.class) {
            time = lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++, time >>= 6) {
            key.insert(0, PUSH_CHARS.charAt((int) (time % 64)));
        }
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt((int) (Math.random() * 64)));
        }
        return child(key.toString());
    }

    public String getKey() {
        String[] keys = FirebaseDatabase.segments(path);
        return keys[keys.length - 1].isEmpty() ? null : keys[keys.length - 1];
    }

    public void updateChildren(Map<String, Object> update) {
        database.update(path, update);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
