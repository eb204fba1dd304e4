package com.google.firebase.crashlytics;

/**
 * Stand-in for the crash-report service (not rebuilt here): it keeps the custom keys in memory and
 * sends nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final java.util.Map<String, String> keys = new java.util.HashMap<>();

    /**
     * Works without Firebase set up; the real getInstance throws IllegalStateException when no
     * default app exists.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
