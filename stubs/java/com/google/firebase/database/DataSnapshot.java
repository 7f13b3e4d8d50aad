// Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase.java).
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final Map<String, Object> children;

    DataSnapshot(Map<String, Object> children) {
        this.children = children;
    }

    public long getChildrenCount() {
        return children.size();
    }
}
