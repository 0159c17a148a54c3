package com.talnotec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.regex.Pattern;

/**
 * Stub backend routes: Settings (the profile, account deletion) and the wallet. The stub knows
 * no store, so it verifies no purchase: every payment is refused and nothing is credited.
 */
public final class SettingsRoutes implements Routes {
    private static final Pattern USERNAME = Pattern.compile("[a-zA-Z0-9._]{6,}");
    private static final long DELETION_DELAY_SECONDS = 30L * 24 * 60 * 60;

    @Override
    public void register(Router r) {
        registerProfile(r);
        registerWallet(r);
    }

    private void registerProfile(Router r) {
        r.put("users/{id}", req -> {
            JsonObject account = ownAccount(req);
            JsonObject body = req.body();
            String firstName = field(body, "firstName", account);
            String lastName = field(body, "lastName", account);
            String username = field(body, "username", account);
            String about = field(body, "about", account);
            if (firstName.length() < 3) throw new HttpError(400, "The first name needs at least 3 characters.");
            if (lastName.length() < 3) throw new HttpError(400, "The last name needs at least 3 characters.");
            if (!USERNAME.matcher(username).matches()) {
                throw new HttpError(400, "The username needs at least 6 letters, digits, '.' or '_'.");
            }
            if (usernameTaken(req.store(), username, account)) throw new HttpError(409, "This username is taken.");
            if (about.length() > 255 || about.split("\n", -1).length > 10) {
                throw new HttpError(400, "The about text can have at most 255 characters and 10 lines.");
            }
            account.addProperty("firstName", firstName);
            account.addProperty("lastName", lastName);
            account.addProperty("username", username);
            account.addProperty("about", about);
            byte[] avatar = req.file("avatar");
            if (avatar != null && avatar.length > 0) {
                account.addProperty("avatarUrl", "{base}media/image.png?id=avatar-"
                        + account.get("id").getAsString() + "-" + req.store().now() + "-" + avatar.length);
            }
            return message("Your profile was saved.");
        });

        r.delete("users/{id}", req -> {
            JsonObject account = ownAccount(req);
            if (!account.has("deletionDate") || account.get("deletionDate").isJsonNull()) {
                account.addProperty("deletionDate", String.valueOf(req.store().nowSeconds() + DELETION_DELAY_SECONDS));
            }
            return message("Your account will be deleted in 30 days. You can keep it until then.");
        });

        r.post("users/{id}/keep", req -> {
            JsonObject account = ownAccount(req);
            account.remove("deletionDate");
            return message("Your account will not be deleted.");
        });

        r.get("users/validate-username", req -> {
            JsonObject account = req.user();
            String username = req.query("username", "");
            JsonObject response = new JsonObject();
            response.addProperty("valid", USERNAME.matcher(username).matches()
                    && !usernameTaken(req.store(), username, account));
            return response;
        });
    }

    private void registerWallet(Router r) {
        r.get("wallet/balance", req -> {
            JsonObject wallet = walletOf(req.store(), req.user().get("id").getAsString());
            JsonObject response = new JsonObject();
            response.addProperty("balance", wallet == null ? 0 : wallet.get("balance").getAsInt());
            return response;
        });

        r.get("wallet/platforms", req -> {
            JsonObject wallet = walletOf(req.store(), req.user().get("id").getAsString());
            JsonObject response = new JsonObject();
            response.add("data", wallet == null || !wallet.has("platforms") ? new JsonArray() : wallet.get("platforms"));
            return response;
        });

        r.post("wallet/payments", req -> {
            req.user();
            JsonObject purchase = req.body();
            if (!purchase.has("purchaseToken") || purchase.get("purchaseToken").getAsString().isEmpty()) {
                throw new HttpError(400, "The purchase has no purchase token.");
            }
            throw new HttpError(402, "The purchase could not be verified with the store. No coins were added.");
        });
    }

    private static JsonObject ownAccount(Request req) {
        JsonObject account = req.user();
        if (!account.get("id").getAsString().equals(req.param("id"))) {
            throw new HttpError(403, "You can only change your own account.");
        }
        return account;
    }

    private static String field(JsonObject body, String name, JsonObject account) {
        JsonElement value = body.has(name) ? body.get(name) : account.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static boolean usernameTaken(Store store, String username, JsonObject self) {
        synchronized (store) {
            for (JsonElement e : store.list("accounts")) {
                JsonObject other = e.getAsJsonObject();
                if (other != self && other.has("username") && other.get("username").getAsString().equalsIgnoreCase(username)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject walletOf(Store store, String userId) {
        synchronized (store) {
            for (JsonElement e : store.list("wallets")) {
                JsonObject wallet = e.getAsJsonObject();
                if (userId.equals(wallet.get("userId").getAsString())) return wallet;
            }
        }
        return null;
    }

    private static JsonObject message(String text) {
        JsonObject response = new JsonObject();
        response.addProperty("message", text);
        return response;
    }
}
