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
    private static final int PAGE_SIZE = 10;
    private static final Set<String> WALLS = Set.of("home", "fan", "premium");
    private static final Set<String> ARTIST_OR_MANAGER = Set.of("5", "6");

    @Override
    public void register(Router r) {
        r.get("walls/{wall}/posts", this::list);
        r.post("walls/{wall}/posts", this::create);
        r.get("posts/{id}", this::get);
        r.put("posts/{id}", this::edit);
        r.delete("posts/{id}", this::delete);
        r.post("posts/{id}/like", req -> like(req, true));
        r.delete("posts/{id}/like", req -> like(req, false));
        r.post("posts/{id}/pin", req -> pin(req, true));
        r.delete("posts/{id}/pin", req -> pin(req, false));
        r.post("posts/{id}/report", this::report);
        r.post("users/{id}/block", req -> block(req, true));
        r.delete("users/{id}/block", req -> block(req, false));
    }

    /**
     * A page of a wall. The newest page starts with the wall's pinned posts; the pages page the
     * other posts newest first by id.
     */
    private Object list(Request r) {
        JsonObject viewer = r.user();
        String wall = wall(r, viewer);
        Store store = r.store();
        synchronized (store) {
            JsonArray pinned = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonElement e : store.list("posts")) {
                JsonObject post = e.getAsJsonObject();
                if (!wall.equals(post.get("wall").getAsString())) continue;
                (post.get("pinned").getAsBoolean() ? pinned : others).add(post);
            }
            String lastId = r.query("lastId", "");
            Paging.Page page = Paging.page(others, lastId, r.query("dir", ""), PAGE_SIZE);
            List<JsonObject> items = new ArrayList<>();
            if (lastId.isEmpty()) {
                for (JsonElement e : pinned) items.add(e.getAsJsonObject());
                items.sort(Comparator.comparingLong(Paging::id).reversed());
            }
            items.addAll(page.items);
            JsonArray data = new JsonArray();
            for (JsonObject post : items) data.add(postJson(store, post, id(viewer)));
            JsonObject response = new JsonObject();
            response.add("data", data);
            response.addProperty("edge", page.edge);
            return response;
        }
    }

    /** One post; each request counts a view. */
    private Object get(Request r) {
        JsonObject viewer = r.user();
        Store store = r.store();
        synchronized (store) {
            JsonObject post = post(store, r.param("id"));
            post.addProperty("views", post.get("views").getAsLong() + 1);
            return data(postJson(store, post, id(viewer)));
        }
    }

    private Object create(Request r) {
        JsonObject viewer = r.user();
        String wall = wall(r, viewer);
        if ("home".equals(wall) && !isArtistOrManager(viewer)) {
            throw new HttpError(403, "Only the artist and the managers can post on this wall");
        }
        JsonObject body = r.body();
        Store store = r.store();
        synchronized (store) {
            long ts = store.nowSeconds();
            // ts tells posts apart in the app's lists, so each post gets its own.
            for (JsonElement e : store.list("posts")) ts = Math.max(ts, e.getAsJsonObject().get("ts").getAsLong() + 1);
            JsonObject post = new JsonObject();
            post.addProperty("id", store.nextId("posts"));
            post.addProperty("wall", wall);
            post.addProperty("ownerId", id(viewer));
            post.addProperty("ts", ts);
            post.addProperty("msg", text(body, "msg"));
            post.add("photos", new JsonArray());
            post.add("videos", new JsonArray());
            post.add("likedBy", new JsonArray());
            post.addProperty("views", 0);
            post.addProperty("comments", 0);
            post.addProperty("lastCommentTs", 0);
            post.addProperty("pinned", false);
            post.addProperty("rate", "premium".equals(wall) ? "1" : "0");
            post.add("reportedBy", new JsonArray());
            setMedia(post, body);
            store.add("posts", post);
            return data(postJson(store, post, id(viewer)));
        }
    }

    /** Replaces the text and the media; media with the post's current media id is kept as it is. */
    private Object edit(Request r) {
        JsonObject viewer = r.user();
        JsonObject body = r.body();
        Store store = r.store();
        synchronized (store) {
            JsonObject post = post(store, r.param("id"));
            if (!id(viewer).equals(post.get("ownerId").getAsString()) && !isArtistOrManager(viewer)) {
                throw new HttpError(403, "Only the owner can edit this post");
            }
            post.addProperty("msg", text(body, "msg"));
            String mediaId = text(body, "mediaId");
            if (mediaId.isEmpty() || !mediaId.equals(currentMediaId(post))) setMedia(post, body);
            return data(postJson(store, post, id(viewer)));
        }
    }

    private Object delete(Request r) {
        r.user();
        Store store = r.store();
        synchronized (store) {
            post(store, r.param("id"));
            store.remove("posts", r.param("id"));
        }
        return message("Post deleted");
    }

    private Object like(Request r, boolean like) {
        String viewerId = id(r.user());
        Store store = r.store();
        synchronized (store) {
            JsonArray likedBy = post(store, r.param("id")).getAsJsonArray("likedBy");
            remove(likedBy, viewerId);
            if (like) likedBy.add(viewerId);
        }
        return message(like ? "Post liked" : "Post unliked");
    }

    private Object pin(Request r, boolean pin) {
        r.user();
        Store store = r.store();
        synchronized (store) {
            post(store, r.param("id")).addProperty("pinned", pin);
        }
        return message(pin ? "Post pinned" : "Post unpinned");
    }

    private Object report(Request r) {
        String viewerId = id(r.user());
        Store store = r.store();
        synchronized (store) {
            JsonArray reportedBy = post(store, r.param("id")).getAsJsonArray("reportedBy");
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
            JsonArray blocks = store.list("blocks");
            for (int i = blocks.size() - 1; i >= 0; i--) {
                JsonObject b = blocks.get(i).getAsJsonObject();
                if (viewerId.equals(b.get("userId").getAsString()) && userId.equals(b.get("blockedId").getAsString())) {
                    blocks.remove(i);
                }
            }
            if (block) {
                JsonObject b = new JsonObject();
                b.addProperty("userId", viewerId);
                b.addProperty("blockedId", userId);
                store.add("blocks", b);
            }
        }
        return message(block ? "User blocked" : "User unblocked");
    }

    /** The post as the app's Post, for the viewer. */
    static JsonObject postJson(Store store, JsonObject post, String viewerId) {
        String ownerId = post.get("ownerId").getAsString();
        JsonObject owner = store.publicUser(ownerId);
        owner.addProperty("isBlocked", isBlocked(store, viewerId, ownerId));
        JsonArray likedBy = post.getAsJsonArray("likedBy");
        JsonObject json = new JsonObject();
        json.addProperty("id", id(post));
        json.add("owner", owner);
        json.add("ts", post.get("ts"));
        json.add("msg", post.get("msg"));
        json.add("photos", post.get("photos"));
        json.add("videos", post.get("videos"));
        json.addProperty("likes", likedBy.size());
        json.addProperty("liked", contains(likedBy, viewerId));
        json.add("views", post.get("views"));
        json.add("comments", post.get("comments"));
        json.add("lastCommentTs", post.get("lastCommentTs"));
        json.add("pinned", post.get("pinned"));
        json.addProperty("fanPost", !"home".equals(post.get("wall").getAsString()));
        json.add("rate", post.get("rate"));
        json.addProperty("reports", post.getAsJsonArray("reportedBy").size());
        return json;
    }

    static boolean isBlocked(Store store, String viewerId, String userId) {
        for (JsonElement e : store.list("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (viewerId.equals(b.get("userId").getAsString()) && userId.equals(b.get("blockedId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The wall named in the path; the premium wall only for paying fans, the artist and managers. */
    private static String wall(Request r, JsonObject viewer) {
        String wall = r.param("wall");
        if (!WALLS.contains(wall)) throw new HttpError(404, "No such wall: " + wall);
        boolean subscribed = viewer.has("subscribed") && viewer.get("subscribed").getAsBoolean();
        if ("premium".equals(wall) && "0".equals(viewer.get("roleId").getAsString()) && !subscribed) {
            throw new HttpError(403, "The premium wall is for subscribers");
        }
        return wall;
    }

    /**
     * The post's media from the fields mediaType (0 none, 1 photo, 2 live archive, 3 YouTube,
     * 6 Vimeo, 7 HLS video), mediaId, mediaUrl, thumb and ratio.
     */
    private static void setMedia(JsonObject post, JsonObject body) {
        JsonArray photos = new JsonArray();
        JsonArray videos = new JsonArray();
        String type = text(body, "mediaType");
        float ratio = body.has("ratio") ? body.get("ratio").getAsFloat() : 0f;
        boolean premium = "1".equals(post.get("rate").getAsString());
        if ("1".equals(type)) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", text(body, "mediaId"));
            photo.addProperty("url", text(body, "mediaUrl"));
            photo.addProperty("rate", premium ? 1 : 0);
            photo.addProperty("ratio", ratio);
            photos.add(photo);
        } else if (!type.isEmpty() && !"0".equals(type)) {
            JsonObject url = new JsonObject();
            url.addProperty("3".equals(type) ? "youtube" : "6".equals(type) ? "vimeo" : "hls", text(body, "mediaUrl"));
            JsonObject video = new JsonObject();
            video.addProperty("id", text(body, "mediaId"));
            video.add("url", url);
            video.addProperty("thumb", text(body, "thumb"));
            video.addProperty("ratio", ratio);
            video.addProperty("rate", premium ? "1" : "0");
            video.addProperty("public", true);
            videos.add(video);
        }
        post.add("photos", photos);
        post.add("videos", videos);
    }

    private static String currentMediaId(JsonObject post) {
        for (String kind : new String[]{"photos", "videos"}) {
            JsonArray media = post.getAsJsonArray(kind);
            if (media.size() > 0) return media.get(0).getAsJsonObject().get("id").getAsString();
        }
        return "";
    }

    private static boolean isArtistOrManager(JsonObject account) {
        return ARTIST_OR_MANAGER.contains(account.get("roleId").getAsString());
    }

    private static JsonObject post(Store store, String postId) {
        JsonObject post = store.find("posts", postId);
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

    private static void remove(JsonArray ids, String id) {
        for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsString().equals(id)) ids.remove(i);
    }
}
