// Working replacement for Firebase Realtime Database's DatabaseReference: reads the tree once over
// HTTP and hands the child at this path to the listener on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URL url = new URL(System.getProperty("orbit.server", "http://localhost:8089/") + "firebase.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = url.openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                Object value = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (String key : path.split("/")) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
                }
                final DataSnapshot snapshot = new DataSnapshot(value);
                handler.post(() -> listener.onDataChange(snapshot));
            } catch (final Exception e) {
                handler.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
            }
        }).start();
        return listener;
    }

    /** The tree is read once either way, so a single read is the same delivery. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        addValueEventListener(listener);
    }
}
