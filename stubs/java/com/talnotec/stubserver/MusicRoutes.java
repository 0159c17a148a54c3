package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stub backend routes: Music.
 * A stored album: {"id", "title", "cover", "ratio" (cover width over height), "date", "tracks": [{"id",
 * "title", "url", "duration" (ms), "rate": "0"|"1", optional "appleMusic", "googleMusic", "spotify"}]}.
 * The list answers the albums newest first without their tracks; one album comes with its tracks.
 */
public final class MusicRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.get("albums", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                List<JsonObject> albums = new ArrayList<>();
                for (JsonElement e : store.list("albums")) albums.add(e.getAsJsonObject());
                albums.sort(Comparator.comparingLong(Paging::id).reversed());
                JsonArray data = new JsonArray();
                for (JsonObject album : albums) {
                    JsonObject summary = album.deepCopy();
                    summary.remove("tracks");
                    data.add(summary);
                }
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return answer;
            }
        });

        r.get("albums/{id}", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject album = store.find("albums", req.param("id"));
                if (album == null) throw new HttpError(404, "Album not found");
                JsonObject answer = album.deepCopy();
                if (!answer.has("tracks")) answer.add("tracks", new JsonArray());
                return answer;
            }
        });
    }
}
