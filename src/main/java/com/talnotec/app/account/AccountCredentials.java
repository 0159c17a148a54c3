/*
 * Static holder of the signed-in user's hash, mirrored from PersistedPreferences.
 * loadAccountCredentials copies the stored token into memory. saveAccountCredentials and
 * clearAccountCredentials only write storage, and clear also wipes the cached user details. The
 * in-memory hash changes only through setUserHash.
 */
package com.talnotec.app.account;

import android.content.Context;

import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.UserDetails;

public final class AccountCredentials {

    public static String userHash;

    public static String loggedInUserHash = "";

    private AccountCredentials() {
    }

    public static String getUserHash() {
        return userHash;
    }

    public static void loadAccountCredentials(Context context) {
        setUserHash(PersistedPreferences.getInstance().getToken(context));
    }

    public static void saveAccountCredentials(Context context, String hash) {
        PersistedPreferences.getInstance().saveToken(context, hash);
    }

    public static void clearAccountCredentials(Context context) {
        PersistedPreferences.getInstance().saveToken(context, null);
        PersistedPreferences.getInstance().clearUserDetails(context);
        UserDetails.getInstance().updateUserData(null);
    }

    public static void setUserHash(String hash) {
        // Empty input collapses to null, so userHash is either null or non-empty, and
        // loggedInUserHash is never null.
        userHash = hash == null || hash.isEmpty() ? null : hash;
        loggedInUserHash = userHash == null ? "" : userHash;
    }
}
