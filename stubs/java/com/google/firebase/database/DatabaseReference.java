// Stand-in for Firebase Realtime Database's DatabaseReference: polls the node from the stub backend.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    private static final long POLL_INTERVAL_MS = 3000;

    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ValueEventListener, Thread> watchers = new ConcurrentHashMap<>();

    DatabaseReference(String url) {
        this.url = url;
    }

    /**
     * Each listener gets its own daemon thread that fetches the URL every 3 seconds, while
     * Firebase keeps one live connection that pushes changes.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Thread thread = new Thread(() -> watch(listener), "stand-in-rtdb " + url);
        thread.setDaemon(true);
        watchers.put(listener, thread);
        thread.start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Thread thread = watchers.remove(listener);
        if (thread != null) thread.interrupt();
    }

    private void watch(ValueEventListener listener) {
        String last = null;
        while (watchers.containsKey(listener)) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    watchers.remove(listener);
                    DatabaseError error = new DatabaseError("Read of " + url + " failed with HTTP " + code);
                    mainHandler.post(() -> listener.onCancelled(error));
                    return;
                }
                String json = read(connection.getInputStream());
                // A body equal to the last one is not delivered again. A non-200 reply cancels the
                // listener, as a denied read does in Firebase.
                if (!Objects.equals(json, last)) {
                    last = json;
                    DataSnapshot snapshot = new DataSnapshot(json);
                    mainHandler.post(() -> {
                        if (watchers.containsKey(listener)) listener.onDataChange(snapshot);
                    });
                }
            } catch (IOException e) {
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
