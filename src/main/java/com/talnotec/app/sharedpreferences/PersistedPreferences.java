/*
 * Stores login and environment values in one private SharedPreferences file behind a single
 * eagerly created instance. Every method opens the file through the application context, so any
 * Context reaches the same file. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background. The token is also pushed into AccountCredentials on save. User
 * details round-trip as Gson JSON, and the environment keys are public so callers can read them
 * back through the generic getters.
 */
package com.talnotec.app.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talnotec.app.account.AccountCredentials;
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse;
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse;
import com.talnotec.app.data.models.response.main.EnvironmentResponse;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.utility.UserDetails;

public class PersistedPreferences {

    private static final String TAG = "PersistedPreferences";
    private static final String PREFERENCES_NAME = "talnotec_preferences";
    private static final String KEY_TOKEN = "user_hash";
    private static final String KEY_USER_DETAILS = "user_details";
    public static final String KEY_HOME_WALL_BUTTON_TEXT = "home_wall_button_text";
    public static final String KEY_HOME_WALL_BUTTON_URI = "home_wall_button_uri";
    public static final String KEY_USER_SLUG = "user_slug";
    public static final String KEY_SLUG_WEB_HAS_3 = "slug_web_has_3";
    public static final String KEY_HAS_SUBSCRIPTIONS = "has_subscriptions";

    private static final PersistedPreferences instance = new PersistedPreferences();
    private final Gson gson = new Gson();

    private PersistedPreferences() {
    }

    public static PersistedPreferences getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void saveToken(Context context, String token) {
        preferences(context).edit().putString(KEY_TOKEN, token).apply();
        // Keeps the in-memory hash in step with disk, so readers of AccountCredentials see the new
        // token without reloading preferences.
        AccountCredentials.setUserHash(token);
    }

    public String getToken(Context context) {
        return preferences(context).getString(KEY_TOKEN, null);
    }

    public void persistUserDetails(Context context, AuthorizationResponse response) {
        preferences(context).edit().putString(KEY_USER_DETAILS, gson.toJson(response)).apply();
    }

    public AuthorizationResponse getUserDetails(Context context) {
        String json = preferences(context).getString(KEY_USER_DETAILS, null);
        // A missing key gives null rather than an empty response. Stored JSON is parsed back into
        // AuthorizationResponse with the same Gson instance that wrote it.
        return json == null ? null : gson.fromJson(json, AuthorizationResponse.class);
    }

    public void clearUserDetails(Context context) {
        preferences(context).edit().remove(KEY_USER_DETAILS).apply();
    }

    public void persistEnvironment(Context context, EnvironmentResponse response) {
        // A null response or payload leaves the stored button text and URI as they were instead of
        // clearing them.
        if (response == null || response.getData() == null) return;
        preferences(context).edit()
                .putString(KEY_HOME_WALL_BUTTON_TEXT, response.getData().getButtonText())
                .putString(KEY_HOME_WALL_BUTTON_URI, response.getData().getButtonUri())
                .apply();
    }

    public void persistAppEnvironment(Context context, AppEnvironmentResponse response) {
        // Same rule as persistEnvironment: missing data keeps the previous slug and flags. Utils
        // reads these back with its own defaults.
        if (response == null || response.getData() == null) return;
        preferences(context).edit()
                .putString(KEY_USER_SLUG, response.getData().getSlug())
                .putBoolean(KEY_SLUG_WEB_HAS_3, response.getData().getSlugWebHas3())
                .putBoolean(KEY_HAS_SUBSCRIPTIONS, response.getData().getHasSubscriptions())
                .apply();
    }

    /**
     * Generic readers for the public keys; defaultValue comes back when the key was never written.
     */
    public String getStringValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public void persistFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    public float getFloatValue(Context context, String key, float defaultValue) {
        return preferences(context).getFloat(key, defaultValue);
    }

    /**
     * Static, and reads the UserDetails singleton, so it logs whatever user is loaded at the time.
     * Both ids print as null when no user is loaded.
     */
    public static void logInvalidUser() {
        UserDetails user = UserDetails.getInstance();
        TalnoTecLogger.e(TAG, "Invalid user: id=" + user.getId() + " roleId=" + user.getRoleId());
    }
}
