package com.talnotec.app.account;

import android.content.Context;

import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.UserDetails;

/**
 * The signed-in account's user hash, kept in the preferences so it survives restarts. Every
 * request carries it.
 */
public final class AccountCredentials {

    /**
     * The user hash, or null when nobody is signed in.
     */
    public static String userHash;

    /**
     * Non-empty while a user is signed in.
     */
    public static String isUserLoggedIn = "";

    private AccountCredentials() {
    }

    public static String getUserHash() {
        return userHash;
    }

    /**
     * Reads the stored user hash; called once when the app starts.
     */
    public static void loadAccountCredentials(Context context) {
        setUserHash(PersistedPreferences.getInstance().getToken(context));
    }

    /**
     * Stores the user hash received at sign-in.
     */
    public static void saveAccountCredentials(Context context, String hash) {
        PersistedPreferences.getInstance().saveToken(context, hash);
    }

    /**
     * Signs out: forgets the user hash and the stored user details.
     */
    public static void clearAccountCredentials(Context context) {
        PersistedPreferences.getInstance().saveToken(context, null);
        PersistedPreferences.getInstance().clearUserDetails(context);
        UserDetails.getInstance().updateUserData(null);
    }

    /**
     * Called by PersistedPreferences whenever the stored hash changes.
     */
    public static void setUserHash(String hash) {
        userHash = hash == null || hash.isEmpty() ? null : hash;
        isUserLoggedIn = userHash == null ? "" : userHash;
    }
}
