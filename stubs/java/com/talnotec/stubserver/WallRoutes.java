package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Stub backend routes: Wall. Posts live in the collection "posts" as {id, wall ("home", "fan" or
 * "premium"), ownerId, ts (seconds), msg, photos: [Photo], videos: [Video], likedBy: [user ids],
 * views, comments, lastCommentTs, pinned, rate ("1" premium), reportedBy: [user ids]} and are
 * answered as the app's Post for the signed-in viewer (likes, liked, reports, owner.isBlocked).
 * Blocks live in "blocks" as {id, userId: blocker, blockedId}.
 */
public final class WallRoutes implements Routes {
    private static final Set<String> ARTIST_OR_MANAGER = Set.of("5", "6");

    @Override
    public void register(Router r) {
        r.get("walls/{wall}/posts", this::list);
        r.post("walls/{wall}/posts", this::create);
        r.get("posts/{id}", this::get);
        r.put("posts/{id}", this::edit);
        r.delete("posts/{id}", req -> {
            req.user();
            synchronized (req.store()) {
                post(req);
                req.store().remove("posts", req.param("id"));
            }
            return message("Post deleted");
        });
        r.post("posts/{id}/like", req -> like(req, true));
        r.delete("posts/{id}/like", req -> like(req, false));
        r.post("posts/{id}/pin", req -> pin(req, true));
        r.delete("posts/{id}/pin", req -> pin(req, false));
        r.post("posts/{id}/report", this::report);
        r.post("users/{id}/block", req -> block(req, true));
        r.delete("users/{id}/block", req -> block(req, false));
    }

    private Object list(Request r) {
        JsonObject viewer = r.user();
        String wall = wall(r, viewer);
        Store store = r.store();
        synchronized (store) {
            JsonArray others = new JsonArray();
            List<JsonObject> items = new ArrayList<>();
            String lastId = r.query("lastId", "");
            for (JsonElement e : store.list("posts")) {
                JsonObject post = e.getAsJsonObject();
                if (!wall.equals(post.get("wall").getAsString())) continue;
                if (!post.get("pinned").getAsBoolean()) others.add(post);
                else if (lastId.isEmpty()) items.add(post);
            }
            items.sort(Comparator.comparingLong(Paging::id).reversed());
            Paging.Page page = Paging.page(others, lastId, r.query("dir", ""), 10);
            items.addAll(page.items);
            JsonArray data = new JsonArray();
            for (JsonObject post : items) data.add(postJson(store, post, id(viewer)));
            JsonObject response = new JsonObject();
            response.add("data", data);
            response.addProperty("edge", page.edge);
            return response;
        }
    }

    private Object get(Request r) {
        JsonObject viewer = r.user();
        synchronized (r.store()) {
            JsonObject post = post(r);
            post.addProperty("views", post.get("views").getAsLong() + 1);
            return data(postJson(r.store(), post, id(viewer)));
        }
    }

    private Object create(Request r) {
        JsonObject viewer = r.user();
        String wall = wall(r, viewer);
        if ("home".equals(wall) && !isArtistOrManager(viewer)) {
            throw new HttpError(403, "Only the artist and the managers can post on this wall");
        }
        Store store = r.store();
        synchronized (store) {
            long ts = store.nowSeconds();
            for (JsonElement e : store.list("posts")) ts = Math.max(ts, e.getAsJsonObject().get("ts").getAsLong() + 1);
            JsonObject post = new JsonObject();
            post.addProperty("id", store.nextId("posts"));
            post.addProperty("wall", wall);
            post.addProperty("ownerId", id(viewer));
            post.addProperty("ts", ts);
            post.addProperty("msg", text(r.body(), "msg"));
            post.add("likedBy", new JsonArray());
            post.addProperty("views", 0);
            post.addProperty("comments", 0);
            post.addProperty("lastCommentTs", 0);
            post.addProperty("pinned", false);
            post.addProperty("rate", "premium".equals(wall) ? "1" : "0");
            post.add("reportedBy", new JsonArray());
            setMedia(post, r.body());
            store.add("posts", post);
            return data(postJson(store, post, id(viewer)));
        }
    }

    private Object edit(Request r) {
        JsonObject viewer = r.user();
        JsonObject body = r.body();
        synchronized (r.store()) {
            JsonObject post = post(r);
            if (!id(viewer).equals(post.get("ownerId").getAsString()) && !isArtistOrManager(viewer)) {
                throw new HttpError(403, "Only the owner can edit this post");
            }
            post.addProperty("msg", text(body, "msg"));
            String mediaId = text(body, "mediaId");
            String currentId = "";
            for (String kind : new String[]{"videos", "photos"}) {
                JsonArray media = post.getAsJsonArray(kind);
                if (media.size() > 0) currentId = media.get(0).getAsJsonObject().get("id").getAsString();
            }
            if (mediaId.isEmpty() || !mediaId.equals(currentId)) setMedia(post, body);
            return data(postJson(r.store(), post, id(viewer)));
        }
    }

    private Object like(Request r, boolean like) {
        String viewerId = id(r.user());
        synchronized (r.store()) {
            JsonArray likedBy = post(r).getAsJsonArray("likedBy");
            likedBy.remove(new com.google.gson.JsonPrimitive(viewerId));
            if (like) likedBy.add(viewerId);
        }
        return message(like ? "Post liked" : "Post unliked");
    }

    private Object pin(Request r, boolean pin) {
        r.user();
        synchronized (r.store()) {
            post(r).addProperty("pinned", pin);
        }
        return message(pin ? "Post pinned" : "Post unpinned");
    }

    private Object report(Request r) {
        String viewerId = id(r.user());
        synchronized (r.store()) {
            JsonArray reportedBy = post(r).getAsJsonArray("reportedBy");
            if (contains(reportedBy, viewerId)) return message("You have already reported this post");
            reportedBy.add(viewerId);
        }
        return message("Thank you. The post was reported and will be reviewed.");
    }

    private Object block(Request r, boolean block) {
        String viewerId = id(r.user());
        String userId = r.param("id");
        Store store = r.store();
        synchronized (store) {
            if (store.account(userId) == null) throw new HttpError(404, "This user does not exist");
            if (viewerId.equals(userId)) throw new HttpError(400, "You cannot block yourself");
            JsonObject existing = blockOf(store, viewerId, userId);
            if (existing != null) store.remove("blocks", id(existing));
            if (block) {
                JsonObject b = new JsonObject();
                b.addProperty("userId", viewerId);
                b.addProperty("blockedId", userId);
                store.add("blocks", b);
            }
        }
        return message(block ? "User blocked" : "User unblocked");
    }

    private static JsonObject postJson(Store store, JsonObject post, String viewerId) {
        String ownerId = post.get("ownerId").getAsString();
        JsonObject owner = store.publicUser(ownerId);
        owner.addProperty("isBlocked", blockOf(store, viewerId, ownerId) != null);
        JsonArray likedBy = post.getAsJsonArray("likedBy");
        JsonObject json = post.deepCopy();
        for (String field : new String[]{"wall", "ownerId", "likedBy", "reportedBy"}) json.remove(field);
        json.add("owner", owner);
        json.addProperty("likes", likedBy.size());
        json.addProperty("liked", contains(likedBy, viewerId));
        json.addProperty("fanPost", !"home".equals(post.get("wall").getAsString()));
        json.addProperty("reports", post.getAsJsonArray("reportedBy").size());
        return json;
    }

    private static JsonObject blockOf(Store store, String viewerId, String userId) {
        for (JsonElement e : store.list("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (viewerId.equals(b.get("userId").getAsString()) && userId.equals(b.get("blockedId").getAsString())) return b;
        }
        return null;
    }

    private static String wall(Request r, JsonObject viewer) {
        String wall = r.param("wall");
        if (!Set.of("home", "fan", "premium").contains(wall)) throw new HttpError(404, "No such wall: " + wall);
        boolean subscribed = viewer.has("subscribed") && viewer.get("subscribed").getAsBoolean();
        if ("premium".equals(wall) && "0".equals(viewer.get("roleId").getAsString()) && !subscribed) {
            throw new HttpError(403, "The premium wall is for subscribers");
        }
        return wall;
    }

    private static void setMedia(JsonObject post, JsonObject body) {
        JsonArray photos = new JsonArray();
        JsonArray videos = new JsonArray();
        String type = text(body, "mediaType");
        boolean premium = "1".equals(post.get("rate").getAsString());
        JsonObject media = new JsonObject();
        media.addProperty("id", text(body, "mediaId"));
        media.addProperty("ratio", body.has("ratio") ? body.get("ratio").getAsFloat() : 0f);
        if ("1".equals(type)) {
            media.addProperty("url", text(body, "mediaUrl"));
            media.addProperty("rate", premium ? 1 : 0);
            photos.add(media);
        } else if (!type.isEmpty() && !"0".equals(type)) {
            JsonObject url = new JsonObject();
            url.addProperty("3".equals(type) ? "youtube" : "6".equals(type) ? "vimeo" : "hls", text(body, "mediaUrl"));
            media.add("url", url);
            media.addProperty("thumb", text(body, "thumb"));
            media.addProperty("rate", premium ? "1" : "0");
            media.addProperty("public", true);
            videos.add(media);
        }
        post.add("photos", photos);
        post.add("videos", videos);
    }

    private static boolean isArtistOrManager(JsonObject account) {
        return ARTIST_OR_MANAGER.contains(account.get("roleId").getAsString());
    }

    private static JsonObject post(Request r) {
        JsonObject post = r.store().find("posts", r.param("id"));
        if (post == null) throw new HttpError(404, "This post is not available");
        return post;
    }

    private static JsonObject data(JsonObject post) {
        JsonObject response = new JsonObject();
        response.add("data", post);
        return response;
    }

    private static JsonObject message(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("message", message);
        return response;
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    private static String id(JsonObject o) {
        return o.get("id").getAsString();
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) if (e.getAsString().equals(id)) return true;
        return false;
    }
}
