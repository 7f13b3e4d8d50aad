// Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase.java).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(database, childPath);
    }

    /** Stores the value by its properties, as the database would. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        Gson gson = new Gson();
        // A null value is kept here as a child with a null value, whereas Firebase deletes the
        // node, and the returned Task is already complete.
        Object stored = gson.fromJson(gson.toJson(value), Object.class);
        synchronized (database) {
            ((Map<String, Object>) parent().node(true)).put(path[path.length - 1], stored);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        synchronized (database) {
            Object parent = parent().node(false);
            if (parent instanceof Map) ((Map<?, ?>) parent).remove(path[path.length - 1]);
        }
        return Tasks.forResult(null);
    }

    private Query parent() {
        return new Query(database, Arrays.copyOf(path, path.length - 1), null, null);
    }
}
