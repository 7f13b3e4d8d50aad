// Stand-in for Firebase Realtime Database's query (see FirebaseDatabase.java).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final String orderKey;
    private final Object equalValue;

    Query(FirebaseDatabase database, String[] path, String orderKey, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderKey, value);
    }

    /** Answers once, on the main thread, with the children that match the query. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Map<String, Object> matches = new LinkedHashMap<>();
        synchronized (database) {
            Object node = node(false);
            if (node instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
                    Object value = child.getValue();
                    // Without equalTo every child matches in insertion order, since orderByChild
                    // does not sort here as it does in Firebase, and onCancelled is never called.
                    if (equalValue == null || value instanceof Map && equalValue.equals(((Map<?, ?>) value).get(orderKey))) {
                        matches.put((String) child.getKey(), value);
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(matches)));
    }

    /** The node at this path; with create, missing parents are made on the way. */
    @SuppressWarnings("unchecked")
    Object node(boolean create) {
        Object node = database.root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            Map<String, Object> map = (Map<String, Object>) node;
            if (create && !(map.get(key) instanceof Map)) map.put(key, new LinkedHashMap<String, Object>());
            node = map.get(key);
        }
        return node;
    }
}
