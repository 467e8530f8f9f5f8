// Stand-in for Firebase Realtime Database's DatabaseReference, read over the database's REST
// interface: a single-value read is GET <database url>/.json on a background thread, parsed with
// org.json; the listener is called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DatabaseReference {
    private final String url;

    DatabaseReference(String url) {
        this.url = url;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Thread(() -> {
            DataSnapshot snapshot = null;
            DatabaseError error = null;
            try {
                String text = new String(new URL(url + "/.json").openStream().readAllBytes(), StandardCharsets.UTF_8);
                // A root that is not a JSON object, such as an empty database's null, ends in
                // onCancelled; Firebase would give a snapshot.
                snapshot = new DataSnapshot(toMap(new JSONObject(text)));
            } catch (Exception e) {
                error = new DatabaseError(e.toString());
            }
            final DataSnapshot result = snapshot;
            final DatabaseError failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(result);
                }
            });
        }).start();
    }

    /** A JSON object as a Map, its objects as Maps too and its other values as org.json gives them. */
    private static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
