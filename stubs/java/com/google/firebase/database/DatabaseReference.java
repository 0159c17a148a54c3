/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase). A listener hears the node's
 * current value once added and then every change, on the main thread, as the real client does. The stand-in reads
 * the node from the stub backend every few seconds instead of keeping a socket open; a failed read is retried, an
 * HTTP error cancels the listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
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
                if (!Objects.equals(json, last)) {
                    last = json;
                    DataSnapshot snapshot = new DataSnapshot(json);
                    mainHandler.post(() -> {
                        if (watchers.containsKey(listener)) listener.onDataChange(snapshot);
                    });
                }
            } catch (IOException e) {
                // Offline or server down: the real client waits and retries too.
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
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
