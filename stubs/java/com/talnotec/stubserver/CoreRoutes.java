package com.talnotec.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class CoreRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.post("auth/sign-in", req -> {
            String email = text(req.body(), "email");
            String password = text(req.body(), "password");
            for (JsonElement e : req.store().list("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (email.equalsIgnoreCase(text(account, "email")) && password.equals(text(account, "password"))) {
                    return signedIn(req, account);
                }
            }
            throw new HttpError(401, "Wrong email or password");
        });

        r.get("auth/me", req -> signedIn(req, req.user()));

        r.get("environment", req -> data(req, "buttonText", "buttonUri"));

        r.get("app-environment", req -> {
            if (req.query("apiKey", "").isEmpty()) throw new HttpError(403, "Missing API key");
            return data(req, "slug", "slugWebHas3", "hasSubscriptions");
        });

        r.get("live", req -> {
            JsonElement live = environment(req).get("live");
            return live == null ? JsonNull.INSTANCE : live;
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

    private static JsonObject signedIn(Request req, JsonObject account) {
        JsonObject data = req.store().publicUser(text(account, "id"));
        data.addProperty("platform", "email");
        data.addProperty("subscribed", account.has("subscribed") && account.get("subscribed").getAsBoolean());
        data.addProperty("userHash", text(account, "hash"));
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private static JsonObject environment(Request req) {
        JsonObject environment = req.store().root.getAsJsonObject("environment");
        return environment == null ? new JsonObject() : environment;
    }

    private static JsonObject data(Request req, String... fields) {
        JsonObject environment = environment(req);
        JsonObject data = new JsonObject();
        for (String field : fields) {
            if (environment.has(field)) data.add(field, environment.get(field));
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private static String text(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
