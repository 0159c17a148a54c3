package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stub backend routes: Comments, stored as {id, postId, userId, msg, ts (seconds), mentions,
 * likedBy, reportedBy (user ids)} and answered as the app's CommentContentItem.
 */
public final class CommentsRoutes implements Routes {
    private static final int PAGE_SIZE = 10;
    private static final int MAX_LENGTH = 1500;
    private static final int MAX_MENTION_RESULTS = 20;
    private static final String MANAGER_ROLE_ID = "6";
    private static final String ARTIST_ROLE_ID = "5";

    @Override
    public void register(Router r) {
        r.get("posts/{postId}/comments", this::list);
        r.post("posts/{postId}/comments", this::create);
        r.delete("comments/{commentId}", this::delete);
        r.post("comments/{commentId}/report", this::report);
        r.post("comments/{commentId}/like", req -> like(req, true));
        r.delete("comments/{commentId}/like", req -> like(req, false));
        r.get("users/mentions", this::mentions);
    }

    private Object list(Request r) {
        String viewerId = id(r.user());
        Store store = r.store();
        String postId = r.param("postId");
        post(store, postId);
        synchronized (store) {
            JsonArray ofPost = new JsonArray();
            for (JsonElement e : store.list("comments")) {
                if (postId.equals(e.getAsJsonObject().get("postId").getAsString())) ofPost.add(e);
            }
            Paging.Page page = Paging.page(ofPost, r.query("lastId", ""), r.query("dir", ""), PAGE_SIZE);
            JsonArray data = new JsonArray();
            for (JsonObject comment : page.items) data.add(view(store, comment, viewerId));
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            answer.addProperty("edge", page.edge);
            return answer;
        }
    }

    private Object create(Request r) {
        String userId = id(r.user());
        Store store = r.store();
        JsonObject body = r.body();
        String msg = body.has("msg") && !body.get("msg").isJsonNull() ? body.get("msg").getAsString() : "";
        if (msg.trim().isEmpty()) throw new HttpError(400, "The comment is empty");
        if (msg.length() > MAX_LENGTH) throw new HttpError(400, "A comment can have at most " + MAX_LENGTH + " characters");
        synchronized (store) {
            JsonObject post = post(store, r.param("postId"));
            JsonArray mentions = new JsonArray();
            if (body.has("mentions") && body.get("mentions").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("mentions")) {
                    if (store.account(e.getAsString()) != null && !contains(mentions, e.getAsString())) mentions.add(e.getAsString());
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("postId", id(post));
            comment.addProperty("userId", userId);
            comment.addProperty("msg", msg);
            comment.addProperty("ts", store.nowSeconds());
            comment.add("mentions", mentions);
            comment.add("likedBy", new JsonArray());
            comment.add("reportedBy", new JsonArray());
            store.add("comments", comment);
            post.addProperty("comments", count(post) + 1);
            post.addProperty("lastCommentTs", comment.get("ts").getAsLong());
            return Map.of("id", id(comment));
        }
    }

    private Object delete(Request r) {
        JsonObject user = r.user();
        Store store = r.store();
        synchronized (store) {
            JsonObject comment = comment(store, r.param("commentId"));
            boolean manager = user.has("roleId") && MANAGER_ROLE_ID.equals(user.get("roleId").getAsString());
            if (!id(user).equals(comment.get("userId").getAsString()) && !manager) {
                throw new HttpError(403, "You can delete only your own comments");
            }
            store.remove("comments", id(comment));
            JsonObject post = store.find("posts", comment.get("postId").getAsString());
            if (post != null) {
                post.addProperty("comments", Math.max(0, count(post) - 1));
                post.addProperty("lastCommentTs", lastCommentTs(store, id(post)));
            }
            return Map.of("message", "Comment deleted");
        }
    }

    private Object report(Request r) {
        String userId = id(r.user());
        Store store = r.store();
        synchronized (store) {
            JsonArray reportedBy = comment(store, r.param("commentId")).getAsJsonArray("reportedBy");
            if (contains(reportedBy, userId)) return Map.of("message", "You have already reported this comment");
            reportedBy.add(userId);
            return Map.of("message", "Thank you, the comment was reported");
        }
    }

    private Object like(Request r, boolean like) {
        String userId = id(r.user());
        Store store = r.store();
        synchronized (store) {
            JsonArray likedBy = comment(store, r.param("commentId")).getAsJsonArray("likedBy");
            if (like && !contains(likedBy, userId)) likedBy.add(userId);
            if (!like) remove(likedBy, userId);
            return Map.of("message", like ? "Comment liked" : "Comment unliked");
        }
    }

    private Object mentions(Request r) {
        String viewerId = id(r.user());
        Store store = r.store();
        String prefix = r.query("username", "").toLowerCase(Locale.ROOT);
        synchronized (store) {
            List<JsonObject> users = new ArrayList<>();
            for (JsonElement e : store.list("accounts")) {
                JsonObject account = e.getAsJsonObject();
                String username = account.has("username") ? account.get("username").getAsString() : "";
                // The app puts the artist first itself, so the search leaves the artist out.
                boolean artist = ARTIST_ROLE_ID.equals(account.get("roleId").getAsString());
                if (!id(account).equals(viewerId) && !artist && username.toLowerCase(Locale.ROOT).startsWith(prefix)
                        && users.size() < MAX_MENTION_RESULTS) {
                    users.add(user(store, id(account), viewerId));
                }
            }
            return users;
        }
    }

    private static JsonObject view(Store store, JsonObject comment, String viewerId) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id(comment));
        item.addProperty("msg", comment.get("msg").getAsString());
        item.addProperty("ts", comment.get("ts").getAsLong());
        JsonArray likedBy = comment.getAsJsonArray("likedBy");
        item.addProperty("likes", likedBy.size());
        item.addProperty("liked", contains(likedBy, viewerId));
        item.addProperty("reports", comment.getAsJsonArray("reportedBy").size());
        JsonArray mentions = new JsonArray();
        for (JsonElement e : comment.getAsJsonArray("mentions")) mentions.add(user(store, e.getAsString(), viewerId));
        item.add("mentions", mentions);
        item.add("user", user(store, comment.get("userId").getAsString(), viewerId));
        return item;
    }

    private static JsonObject user(Store store, String userId, String viewerId) {
        JsonObject user = store.publicUser(userId);
        boolean blocked = false;
        for (JsonElement e : store.list("blocks")) {
            JsonObject block = e.getAsJsonObject();
            if (viewerId.equals(block.get("userId").getAsString()) && userId.equals(block.get("blockedId").getAsString())) {
                blocked = true;
            }
        }
        user.addProperty("isBlocked", blocked);
        return user;
    }

    private static JsonObject post(Store store, String postId) {
        JsonObject post = store.find("posts", postId);
        if (post == null) throw new HttpError(404, "This post is not available");
        return post;
    }

    private static JsonObject comment(Store store, String commentId) {
        JsonObject comment = store.find("comments", commentId);
        if (comment == null) throw new HttpError(404, "This comment is not available");
        return comment;
    }

    private static long count(JsonObject post) {
        return post.has("comments") ? post.get("comments").getAsLong() : 0;
    }

    private static long lastCommentTs(Store store, String postId) {
        long last = 0;
        for (JsonElement e : store.list("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (postId.equals(comment.get("postId").getAsString())) last = Math.max(last, comment.get("ts").getAsLong());
        }
        return last;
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
