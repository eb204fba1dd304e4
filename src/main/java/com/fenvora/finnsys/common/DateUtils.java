/*
 * Checks and converts date strings with SimpleDateFormat in the English locale, so month names
 * parse the same whatever the device language.
 */
package com.fenvora.finnsys.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    public static boolean isValidDate(String value, String pattern) {
        if (value == null) return false;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Strict parsing rejects impossible dates, such as a thirty-second day, instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            format.parse(value.trim());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** The date in the new pattern, or the value unchanged when it does not match the old one. */
    public static String changeDateFormat(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value.trim()));
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }
}
