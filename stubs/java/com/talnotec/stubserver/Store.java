package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Iterator;

/** The stub backend's data, in memory, as loaded from the seed file. */
public final class Store {
    private static final String[] USER_FIELDS = {"id", "firstName", "lastName", "username", "roleId", "roleLabel",
            "avatarUrl", "color", "about", "deletionDate"};

    public final JsonObject root;

    Store(JsonObject root) {
        this.root = root;
    }

    public synchronized JsonArray list(String collection) {
        if (!root.has(collection) || !root.get(collection).isJsonArray()) root.add(collection, new JsonArray());
        return root.getAsJsonArray(collection);
    }

    public synchronized JsonObject find(String collection, String id) {
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    public synchronized String nextId(String collection) {
        long max = 0;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) max = Math.max(max, Long.parseLong(o.get("id").getAsString()));
        }
        return String.valueOf(max + 1);
    }

    public synchronized JsonObject add(String collection, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId(collection));
        list(collection).add(o);
        return o;
    }

    public synchronized boolean remove(String collection, String id) {
        for (Iterator<JsonElement> it = list(collection).iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized JsonObject account(String userId) {
        return find("accounts", userId);
    }

    public synchronized JsonObject accountByHash(String hash) {
        if (hash == null || hash.isEmpty()) return null;
        for (JsonElement e : list("accounts")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("hash") && o.get("hash").getAsString().equals(hash)) return o;
        }
        return null;
    }

    public synchronized JsonObject publicUser(String userId) {
        JsonObject account = account(userId);
        JsonObject user = new JsonObject();
        if (account == null) return user;
        for (String field : USER_FIELDS) {
            if (account.has(field)) user.add(field, account.get(field));
        }
        user.addProperty("isBlocked", false);
        return user;
    }

    public long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public String now() {
        return String.valueOf(nowSeconds());
    }
}
