package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Pages a collection by numeric id: newest first, "prev" = older than lastId, "next" = newer than lastId. */
public final class Paging {
    public static final class Page {
        public final List<JsonObject> items;
        public final boolean edge;

        Page(List<JsonObject> items, boolean edge) {
            this.items = items;
            this.edge = edge;
        }
    }

    private Paging() {}

    public static long id(JsonObject o) {
        return Long.parseLong(o.get("id").getAsString());
    }

    public static Page page(JsonArray items, String lastId, String direction, int size) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : items) all.add(e.getAsJsonObject());
        all.sort(Comparator.comparingLong(Paging::id).reversed());
        List<JsonObject> candidates = new ArrayList<>();
        boolean hasLast = lastId != null && !lastId.isEmpty();
        if (!hasLast) {
            candidates = all;
        } else if ("next".equals(direction)) {
            long last = Long.parseLong(lastId);
            for (JsonObject o : all) if (id(o) > last) candidates.add(o);
            int from = Math.max(0, candidates.size() - size);
            return new Page(new ArrayList<>(candidates.subList(from, candidates.size())), from == 0);
        } else {
            long last = Long.parseLong(lastId);
            for (JsonObject o : all) if (id(o) < last) candidates.add(o);
        }
        int to = Math.min(size, candidates.size());
        return new Page(new ArrayList<>(candidates.subList(0, to)), to == candidates.size());
    }
}
