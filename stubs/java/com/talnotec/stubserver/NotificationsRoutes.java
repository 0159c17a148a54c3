package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stub backend routes: Notifications. Each notification belongs to the account in its "userId";
 * "viewed" is false until the app reports the row as shown (the drawer's unread count, in
 * CoreRoutes, counts the others).
 */
public final class NotificationsRoutes implements Routes {
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router r) {
        r.get("notifications", req -> {
            String userId = req.user().get("id").getAsString();
            Paging.Page page = Paging.page(notificationsOf(req.store(), userId),
                    req.query("lastId", ""), req.query("dir", ""), PAGE_SIZE);
            JsonArray data = new JsonArray();
            page.items.forEach(data::add);
            JsonObject response = new JsonObject();
            response.add("data", data);
            response.addProperty("edge", page.edge);
            return response;
        });

        r.post("notifications/{id}/view", req -> {
            String userId = req.user().get("id").getAsString();
            JsonObject notification = req.store().find("notifications", req.param("id"));
            if (notification == null || !userId.equals(notification.get("userId").getAsString())) {
                throw new HttpError(404, "Notification not found");
            }
            notification.addProperty("viewed", true);
            JsonObject response = new JsonObject();
            response.addProperty("message", "Notification viewed");
            return response;
        });
    }

    private static JsonArray notificationsOf(Store store, String userId) {
        JsonArray mine = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.list("notifications")) {
                JsonObject notification = e.getAsJsonObject();
                if (userId.equals(notification.get("userId").getAsString())) mine.add(notification);
            }
        }
        return mine;
    }
}
