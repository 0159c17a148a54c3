package com.talnotec.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** Stub backend routes: Core. */
public final class CoreRoutes implements Routes {
    @Override
    public void register(Router r) {
        registerNavigation(r);
        registerCore(r);
    }

    /** The signed-in user's details, the app environment and the live stream's realtime node. */
    private void registerCore(Router r) {
        r.get("auth/me", req -> {
            JsonObject account = req.user();
            JsonObject data = req.store().publicUser(text(account, "id"));
            data.addProperty("platform", "email");
            data.addProperty("subscribed", account.has("subscribed") && account.get("subscribed").getAsBoolean());
            data.addProperty("userHash", text(account, "hash"));
            JsonObject response = new JsonObject();
            response.add("data", data);
            return response;
        });

        r.get("app-environment", req -> {
            if (req.query("apiKey", "").isEmpty()) throw new HttpError(403, "Missing API key");
            JsonObject environment = req.store().root.getAsJsonObject("environment");
            JsonObject data = new JsonObject();
            for (String field : new String[]{"slug", "slugWebHas3", "hasSubscriptions"}) {
                if (environment != null && environment.has(field)) data.add(field, environment.get(field));
            }
            JsonObject response = new JsonObject();
            response.add("data", data);
            return response;
        });

        // The realtime database's "live" node: {id, startTs, viewers} while the artist streams, else null.
        r.get("live", req -> {
            JsonObject environment = req.store().root.getAsJsonObject("environment");
            JsonElement live = environment == null ? null : environment.get("live");
            return live == null ? JsonNull.INSTANCE : live;
        });
    }

    /** Sign-in, the drawer environment and the unread-notifications badge. */
    private void registerNavigation(Router r) {
        r.post("auth/sign-in", req -> {
            String email = req.body().has("email") ? req.body().get("email").getAsString() : "";
            String password = req.body().has("password") ? req.body().get("password").getAsString() : "";
            for (JsonElement e : req.store().list("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (email.equalsIgnoreCase(text(account, "email")) && password.equals(text(account, "password"))) {
                    JsonObject data = req.store().publicUser(text(account, "id"));
                    data.addProperty("platform", "email");
                    data.addProperty("subscribed", account.has("subscribed") && account.get("subscribed").getAsBoolean());
                    data.addProperty("userHash", text(account, "hash"));
                    JsonObject response = new JsonObject();
                    response.add("data", data);
                    return response;
                }
            }
            throw new HttpError(401, "Wrong email or password");
        });

        r.get("environment", req -> {
            JsonObject environment = req.store().root.getAsJsonObject("environment");
            JsonObject data = new JsonObject();
            if (environment != null && environment.has("buttonText")) data.add("buttonText", environment.get("buttonText"));
            if (environment != null && environment.has("buttonUri")) data.add("buttonUri", environment.get("buttonUri"));
            JsonObject response = new JsonObject();
            response.add("data", data);
            return response;
        });

        r.get("notifications/count", req -> {
            String userId = text(req.user(), "id");
            int count = 0;
            for (JsonElement e : req.store().list("notifications")) {
                JsonObject notification = e.getAsJsonObject();
                boolean mine = !notification.has("userId") || userId.equals(text(notification, "userId"));
                boolean viewed = notification.has("viewed") && notification.get("viewed").getAsBoolean();
                if (mine && !viewed) count++;
            }
            JsonObject response = new JsonObject();
            response.addProperty("count", count);
            return response;
        });
    }

    private static String text(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
