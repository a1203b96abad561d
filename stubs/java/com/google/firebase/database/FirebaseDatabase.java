/*
 * Stand-in for the Firebase Realtime Database SDK (not served here): one database held in this
 * process's memory. Value listeners get a copy of their node at once and after every write that
 * touches it, on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = DataSnapshot.newNode();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, String.join("/", segments(path)));
    }

    static String[] segments(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    // Firebase stores whole numbers as Long and other numbers as Double; a map becomes a node.
    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = DataSnapshot.newNode();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (e.getValue() != null) node.put(e.getKey(), copy(e.getValue()));
            }
            return node;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void update(String path, Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            Map<String, Object> node = root;
            String[] keys = segments(path + "/" + child.getKey());
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) node.put(keys[i], next = DataSnapshot.newNode());
                node = (Map<String, Object>) next;
            }
            if (child.getValue() == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], copy(child.getValue()));
        }
        for (Map.Entry<ValueEventListener, String> l : listeners.entrySet()) {
            String at = l.getValue();
            if ((path + "/").startsWith(at + "/") || (at + "/").startsWith(path + "/")) {
                deliver(l.getKey(), at);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(ValueEventListener listener, String path) {
        String[] keys = segments(path);
        DataSnapshot snapshot = new DataSnapshot(keys[keys.length - 1], copy(find(path)));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!listeners.containsKey(listener)) return;
            }
            listener.onDataChange(snapshot);
        });
    }
}
