package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;

/** Stub backend routes: Music. The list answers the albums newest first without their tracks. */
public final class MusicRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.get("albums", req -> {
            req.user();
            synchronized (req.store()) {
                JsonArray data = new JsonArray();
                for (JsonObject album : Paging.page(req.store().list("albums"), "", "", Integer.MAX_VALUE).items) {
                    JsonObject summary = album.deepCopy();
                    summary.remove("tracks");
                    data.add(summary);
                }
                return Map.of("data", data);
            }
        });

        r.get("albums/{id}", req -> {
            req.user();
            synchronized (req.store()) {
                JsonObject album = req.store().find("albums", req.param("id"));
                if (album == null) throw new HttpError(404, "Album not found");
                return album.deepCopy();
            }
        });
    }
}
