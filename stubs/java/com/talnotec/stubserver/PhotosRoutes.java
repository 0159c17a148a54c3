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
    private static final int PHOTOS_PAGE_SIZE = 12;
    private static final int LIVE_VIDEOS_PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.get("photos", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                Paging.Page page = Paging.page(store.list("photos"), req.query("lastId", ""), req.query("dir", ""),
                        PHOTOS_PAGE_SIZE);
                JsonArray data = new JsonArray();
                for (JsonObject photo : page.items) data.add(photo);
                return pageAnswer(data, page.edge);
            }
        });

        r.get("photos/{id}", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject photo = store.find("photos", req.param("id"));
                if (photo == null) throw new HttpError(404, "Photo not found");
                return photo;
            }
        });

        r.delete("photos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                if (store.find("photos", req.param("id")) == null) throw new HttpError(404, "Photo not found");
                if (!isArtistOrManager(store, user)) throw new HttpError(403, "Only the artist or an admin can delete photos");
                store.remove("photos", req.param("id"));
                JsonObject answer = new JsonObject();
                answer.addProperty("msg", "Photo deleted");
                return answer;
            }
        });

        r.get("live-videos", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                boolean staff = isArtistOrManager(store, user);
                JsonArray visible = new JsonArray();
                for (JsonElement e : store.list("liveVideos")) {
                    JsonObject video = e.getAsJsonObject();
                    if (staff || isPublic(video)) visible.add(video);
                }
                Paging.Page page = Paging.page(visible, req.query("lastId", ""), req.query("dir", ""),
                        LIVE_VIDEOS_PAGE_SIZE);
                JsonArray data = new JsonArray();
                for (JsonObject video : page.items) data.add(toApp(store, video));
                return pageAnswer(data, page.edge);
            }
        });

        r.get("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                if (!isPublic(video) && !isArtistOrManager(store, user)) throw new HttpError(404, "Live video not found");
                return toApp(store, video);
            }
        });

        r.put("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                checkMayEdit(store, user, video);
                JsonObject body = req.body();
                if (body.has("title")) video.addProperty("title", body.get("title").getAsString());
                if (body.has("rate")) video.addProperty("rate", "1".equals(body.get("rate").getAsString()) ? "1" : "0");
                if (body.has("public")) video.addProperty("public", "true".equals(body.get("public").getAsString()));
                JsonObject answer = new JsonObject();
                answer.addProperty("msg", "Live video updated");
                return answer;
            }
        });

        r.delete("live-videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = liveVideo(req);
                checkMayEdit(store, user, video);
                store.remove("liveVideos", video.get("id").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("msg", "Live video deleted");
                return answer;
            }
        });
    }

    private static JsonObject pageAnswer(JsonArray data, boolean edge) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("edge", edge);
        return answer;
    }

    private static boolean isPublic(JsonObject video) {
        return video.has("public") && video.get("public").getAsBoolean();
    }

    private static JsonObject liveVideo(Request req) {
        JsonObject video = req.store().find("liveVideos", req.param("id"));
        if (video == null) throw new HttpError(404, "Live video not found");
        return video;
    }

    /** The owner, the artist and the manager may edit a live video. */
    private static void checkMayEdit(Store store, JsonObject user, JsonObject video) {
        String userId = user.get("id").getAsString();
        String ownerId = video.get("ownerId").getAsString();
        if (userId.equals(ownerId) || isArtistOrManager(store, user)) return;
        JsonObject owner = store.account(ownerId);
        String username = owner != null && owner.has("username") ? owner.get("username").getAsString() : ownerId;
        throw new HttpError(403, "Only " + username + " or an admin, can edit this asset");
    }

    /** The artist is account "1", the manager account "2": a user with either's role is staff. */
    private static boolean isArtistOrManager(Store store, JsonObject user) {
        if (!user.has("roleId")) return false;
        String roleId = user.get("roleId").getAsString();
        for (String staffId : new String[]{"1", "2"}) {
            JsonObject staff = store.account(staffId);
            if (staff != null && staff.has("roleId") && staff.get("roleId").getAsString().equals(roleId)) return true;
        }
        return false;
    }

    private static JsonObject toApp(Store store, JsonObject video) {
        JsonObject answer = video.deepCopy();
        answer.remove("ownerId");
        answer.add("owner", store.publicUser(video.get("ownerId").getAsString()));
        return answer;
    }
}
