package com.fenvora.finnsys.common;

import android.content.Context;

public class Config {

    /** The common app: the investor picks the advisor by ARN and every screen uses the plain layouts. */
    public static final boolean IS_COMMON = true;
    public static final boolean IS_CUSTOM_WITH_COMMON_UI = false;
    /** This is the investor's app, not the advisor's. */
    public static final boolean IS_ADMIN = false;

    public static final String SESSION_PREFERENCE_NAME = "finnsys_session_pref";

    /** The ARN of the advisor the investor confirmed. */
    public static String getArn(Context context) {
        // Read from the session key "arn" each time, so it follows the advisor most recently
        // stored there.
        return SessionUtil.getValueForKey(context, "arn");
    }
}
