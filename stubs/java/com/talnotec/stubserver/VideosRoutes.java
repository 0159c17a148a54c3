package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stub backend routes: Videos (the artist's video library) and the current live stream.
 * A stored video: {"id", "title", "ownerId", "rate": 0|1, "public": bool, "ratio", "thumb",
 * "url": {"youtube"|"vimeo"|"hls"|"static": ...}} (the url object is shaped like a post video's).
 * The app gets it as {"id", "type": 0 YouTube | 1 Vimeo | 2 HLS | 3 static, "videoUrl", "thumb",
 * "ratio", "rate", "public", "title", "owner": User}.
 * The live stream is the one CoreRoutes serves as the realtime node: environment "live" {id, startTs,
 * viewers, optional "url"}, live while not null; its URL defaults to the stub's media file.
 */
public final class VideosRoutes implements Routes {
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.get("videos", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                Paging.Page page = Paging.page(store.list("videos"), req.query("lastId", ""), req.query("dir", ""), PAGE_SIZE);
                JsonArray data = new JsonArray();
                for (JsonObject video : page.items) data.add(toApp(store, video));
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                answer.addProperty("edge", page.edge);
                return answer;
            }
        });

        r.get("videos/{id}", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                return toApp(store, video(req));
            }
        });

        r.delete("videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = video(req);
                checkMayEdit(store, user, video);
                store.remove("videos", video.get("id").getAsString());
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "Video deleted");
                return answer;
            }
        });

        r.put("videos/{id}", req -> {
            JsonObject user = req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject video = video(req);
                checkMayEdit(store, user, video);
                JsonObject body = req.body();
                if (body.has("public")) video.addProperty("public", "1".equals(body.get("public").getAsString()));
                if (body.has("rate")) video.addProperty("rate", "1".equals(body.get("rate").getAsString()) ? 1 : 0);
                return toApp(store, video);
            }
        });

        r.get("livestream", req -> {
            req.user();
            Store store = req.store();
            synchronized (store) {
                JsonObject environment = store.root.getAsJsonObject("environment");
                JsonElement live = environment == null ? null : environment.get("live");
                JsonObject answer = new JsonObject();
                if (live != null && live.isJsonObject()) {
                    JsonObject stream = live.getAsJsonObject();
                    answer.addProperty("live", true);
                    answer.addProperty("url", stream.has("url") ? stream.get("url").getAsString()
                            : "{base}media/video.mp4?id=live" + (stream.has("id") ? stream.get("id").getAsString() : ""));
                } else {
                    answer.addProperty("live", false);
                }
                return answer;
            }
        });
    }

    private static JsonObject video(Request req) {
        JsonObject video = req.store().find("videos", req.param("id"));
        if (video == null) throw new HttpError(404, "Video not found");
        return video;
    }

    static void checkMayEdit(Store store, JsonObject user, JsonObject video) {
        String userId = user.get("id").getAsString();
        String ownerId = video.get("ownerId").getAsString();
        if (userId.equals(ownerId) || isArtistOrManager(store, user)) return;
        JsonObject owner = store.account(ownerId);
        String username = owner != null && owner.has("username") ? owner.get("username").getAsString() : ownerId;
        throw new HttpError(403, "Only " + username + " or an admin, can edit this asset");
    }

    static boolean isArtistOrManager(Store store, JsonObject user) {
        if (!user.has("roleId")) return false;
        String roleId = user.get("roleId").getAsString();
        for (String staffId : new String[]{"1", "2"}) {
            JsonObject staff = store.account(staffId);
            if (staff != null && staff.has("roleId") && staff.get("roleId").getAsString().equals(roleId)) return true;
        }
        return false;
    }

    private static JsonObject toApp(Store store, JsonObject video) {
        JsonObject url = video.has("url") ? video.getAsJsonObject("url") : new JsonObject();
        int type;
        String videoUrl;
        if (url.has("youtube")) {
            type = 0;
            videoUrl = url.get("youtube").getAsString();
        } else if (url.has("vimeo")) {
            type = 1;
            videoUrl = url.get("vimeo").getAsString();
        } else if (url.has("hls")) {
            type = 2;
            videoUrl = url.get("hls").getAsString();
        } else {
            type = 3;
            videoUrl = url.has("static") ? url.get("static").getAsString() : null;
        }
        JsonObject answer = new JsonObject();
        answer.add("id", video.get("id"));
        answer.addProperty("type", type);
        answer.addProperty("videoUrl", videoUrl);
        answer.add("thumb", video.get("thumb"));
        answer.add("ratio", video.get("ratio"));
        answer.add("rate", video.get("rate"));
        answer.add("public", video.get("public"));
        answer.add("title", video.get("title"));
        answer.add("owner", store.publicUser(video.get("ownerId").getAsString()));
        return answer;
    }
}
