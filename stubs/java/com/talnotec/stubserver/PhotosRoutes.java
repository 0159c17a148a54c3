package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stub backend routes: Photos (the artist's gallery) and the live archives.
 * A stored photo: {"id", "url", "rate": 0|1, "ratio" (height over width)}; the app gets it as is.
 * A stored live video: {"id", "title", "ownerId", "rate": "0"|"1", "public": bool, "hls", "thumb",
 * "ratio"}; the app gets it with "owner": User instead of "ownerId". Hidden live videos are listed
 * only to the artist and the manager.
 */
public final class PhotosRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.get("photos", req -> {
            req.user();
            synchronized (req.store()) {
                return page(req, req.store().list("photos"), 12);
            }
        });

        r.get("photos/{id}", req -> {
            req.user();
            return found(req.store().find("photos", req.param("id")), "Photo");
        });

        r.delete("photos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                found(store.find("photos", req.param("id")), "Photo");
                if (!VideosRoutes.isArtistOrManager(store, user)) throw new HttpError(403, "Only the artist or an admin can delete photos");
                store.remove("photos", req.param("id"));
                return message("Photo deleted");
            }
        });

        r.get("live-videos", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonArray visible = new JsonArray();
                for (JsonElement e : store.list("liveVideos")) {
                    if (VideosRoutes.isArtistOrManager(store, user) || isPublic(e.getAsJsonObject())) visible.add(toApp(store, e.getAsJsonObject()));
                }
                return page(req, visible, 10);
            }
        });

        r.get("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                if (!isPublic(video) && !VideosRoutes.isArtistOrManager(store, user)) throw new HttpError(404, "Live video not found");
                return toApp(store, video);
            }
        });

        r.put("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                VideosRoutes.checkMayEdit(store, user, video);
                JsonObject body = req.body();
                if (body.has("title")) video.addProperty("title", body.get("title").getAsString());
                if (body.has("rate")) video.addProperty("rate", "1".equals(body.get("rate").getAsString()) ? "1" : "0");
                if (body.has("public")) video.addProperty("public", "true".equals(body.get("public").getAsString()));
                return message("Live video updated");
            }
        });

        r.delete("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                VideosRoutes.checkMayEdit(store, user, video);
                store.remove("liveVideos", video.get("id").getAsString());
                return message("Live video deleted");
            }
        });
    }

    private static JsonObject page(Request req, JsonArray items, int size) {
        Paging.Page page = Paging.page(items, req.query("lastId", ""), req.query("dir", ""), size);
        JsonArray data = new JsonArray();
        page.items.forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("edge", page.edge);
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", text);
        return answer;
    }

    private static JsonObject found(JsonObject item, String what) {
        if (item == null) throw new HttpError(404, what + " not found");
        return item;
    }

    private static boolean isPublic(JsonObject video) {
        return video.has("public") && video.get("public").getAsBoolean();
    }

    private static JsonObject liveVideo(Request req) {
        return found(req.store().find("liveVideos", req.param("id")), "Live video");
    }

    private static JsonObject toApp(Store store, JsonObject video) {
        JsonObject answer = video.deepCopy();
        answer.remove("ownerId");
        answer.add("owner", store.publicUser(video.get("ownerId").getAsString()));
        return answer;
    }
}
