/*
 * Wraps two private SharedPreferences files: one named by Config for the user session, and a
 * global one whose entries survive clearSession. Getters return an empty string for a missing key,
 * so the has methods are how callers tell a missing key from an empty value. Each save writes one
 * string with commit, which blocks until the write finishes.
 */
package com.fenvora.finnsys.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionUtil {
    public static final String APP_SESSION_PREFERENCE = Config.SESSION_PREFERENCE_NAME;
    public static final String GLOBAL_SESSION_PREFERENCE = "global_session_pref";

    public static boolean hasGlobalKey(Context context, String key) {
        return context.getSharedPreferences(GLOBAL_SESSION_PREFERENCE, Context.MODE_PRIVATE).contains(key);
    }

    public static String getGlobalValueForKey(Context context, String key) {
        return context.getSharedPreferences(GLOBAL_SESSION_PREFERENCE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveGlobalValueForKey(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(GLOBAL_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean hasKey(Context context, String key) {
        return context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE).contains(key);
    }

    public static String getValueForKey(Context context, String key) {
        return context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveValueForKey(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clears only the app session file; the global file is left as it is.
     */
    public static void clearSession(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * True only when username, password and investorId all exist. With investorId missing the
     * result is false even if the other two are set. Values are not checked, so an empty stored
     * string still counts.
     */
    public static boolean isUserLoggedIn(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return !(!settings.contains("username") || !settings.contains("password") || !settings.contains("investorId"));
    }

    /**
     * The same presence test as isUserLoggedIn, applied to the three investor profile keys.
     */
    public static boolean isProfileUpdated(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return !(!settings.contains("investorName") || !settings.contains("investorEmail") || !settings.contains("investorDob"));
    }
}
