/*
 * Static helpers shared by the screens: one app-wide progress dialog, logout and the way home,
 * Indian currency formatting, readers of session keys, risk colours, PAN checking and keyboard
 * hiding. The dialog is a single static reference, so showProgressDialog replaces any dialog
 * already open and every dismissal runs dismiss on the main thread. Session reads go through
 * SessionUtil; logout clears that session and restarts at EnterArnActivity.
 */
package com.fenvora.finnsys.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.EnterArnActivity;
import com.fenvora.finnsys.activity.ProfileActivity;

import org.json.JSONObject;

import java.util.UUID;

public class Utility {

    /**
     * One lakh is 100000; a crore is 100 lakh, as used in currencySuffixFormat.
     */
    public static final double ONE_LAKH = 100000;

    /**
     * The one dialog at a time; holding it statically lets any screen or callback close it without
     * a reference.
     */
    private static ProgressDialog progressDialog;
    /**
     * Bound to the main looper so work posted from background threads runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showProgressDialog(Activity activity) {
        // Closes any earlier dialog first; replacing the reference alone would leave it on screen
        // with nothing able to close it.
        dismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // Not cancelable by the user: it stays until dismissProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Safe to call from any thread and when no dialog is shown. */
    public static void dismissProgressDialog() {
        // On the main thread it closes at once; from any other thread the close is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) dismiss();
        else mainHandler.post(Utility::dismiss);
    }

    private static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its activity has gone already
            }
        }
        // Cleared even when nothing was showing, so no reference to a finished activity's dialog
        // is kept.
        progressDialog = null;
    }

    /** The device's id for notifications: made once and kept beyond a logout. */
    public static String getFirebaseToken(Activity activity) {
        String token = SessionUtil.getGlobalValueForKey(activity, "device_token");
        // Empty means nothing is stored yet: a random UUID is made and saved as a global value,
        // which is what lets it outlive clearSession.
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            SessionUtil.saveGlobalValueForKey(activity, "device_token", token);
        }
        return token;
    }

    /** Ends the session and goes back to the choice of advisor; callable from any thread. */
    public static void logout(final Context context) {
        // Posted to the main thread so the dialog and the activity start run there even when
        // called from a network thread.
        mainHandler.post(() -> {
            dismiss();
            SessionUtil.clearSession(context);
            Intent intent = new Intent(context, EnterArnActivity.class);
            // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK drops the whole
            // back stack, so back cannot return to signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        });
    }

    public static String formatAdvisorAddress(JSONObject advisor) {
        StringBuilder address = new StringBuilder();
        // Blank parts are skipped and the separator goes only between kept parts: address A, empty
        // city, state B and pincode C give A, B, C.
        for (String key : new String[]{"address", "city", "state", "pincode"}) {
            String part = advisor.optString(key).trim();
            if (!part.isEmpty()) address.append(address.length() == 0 ? "" : ", ").append(part);
        }
        return address.toString();
    }

    public static void goToHome(Activity activity) {
        goToHome(activity, "");
    }

    /** The home screen, on top of a cleared stack, opened on the given part. */
    public static void goToHome(Activity activity, String section) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("section", section);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity and closes the screens
        // above it; the caller is finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Rupees with Indian digit grouping, rounded to paise: 1161696.4 → "11,61,696.4". */
    public static String currencyFormat(double amount) {
        // ICU's DecimalFormat supports the two-digit secondary grouping; trailing zero decimals
        // are dropped, so 100.50 gives 100.5 and 5.0 gives 5.
        return new android.icu.text.DecimalFormat("#,##,##0.##").format(amount);
    }

    public static String currencyFormat(Double amount) {
        // A null amount shows as a dash.
        return amount == null ? "-" : currencyFormat(amount.doubleValue());
    }

    /** A short amount: 250000 → "2.5 Lakh", 12500000 → "1.25 Crore". */
    public static String currencySuffixFormat(double amount) {
        // Thresholds use the absolute value so negatives scale too: -250000 gives -2.5 Lakh.
        // 1234567 gives 12.35 Lakh, two decimals at most, and 99999 falls through to full grouping
        // as 99,999.
        if (Math.abs(amount) >= 100 * ONE_LAKH)
            return new java.text.DecimalFormat("0.##").format(amount / (100 * ONE_LAKH)) + " Crore";
        if (Math.abs(amount) >= ONE_LAKH)
            return new java.text.DecimalFormat("0.##").format(amount / ONE_LAKH) + " Lakh";
        return currencyFormat(amount);
    }

    /**
     * The investor being acted for, which ProfileActivity seeds from investorId when absent.
     */
    public static String getCurrentInvestorId(Activity activity) {
        return SessionUtil.getValueForKey(activity, "currentInvestorId");
    }

    public static String getInvestorId(Activity activity) {
        return SessionUtil.getValueForKey(activity, "investorId");
    }

    public static String getGwName(Activity activity) {
        return SessionUtil.getValueForKey(activity, "GWNAME");
    }

    public static boolean allowSell(Activity activity) {
        return true;
    }

    public static boolean allowSwitch(Activity activity) {
        return true;
    }

    public static int getRiskColor(Activity activity, String risk) {
        // Moderate is the colour for null and for any name not matched below; names are trimmed
        // and lowercased first, and high and very high share one colour.
        int color = R.color.risk_moderate;
        if (risk != null) {
            String name = risk.trim().toLowerCase();
            if (name.equals("low")) color = R.color.risk_low;
            else if (name.equals("moderately low")) color = R.color.risk_moderately_low;
            else if (name.equals("moderately high")) color = R.color.risk_moderately_high;
            else if (name.equals("high") || name.equals("very high")) color = R.color.risk_high;
        }
        return ContextCompat.getColor(activity, color);
    }

    /** The fund house's logo. */
    public static String getImageUrl(String amcId) {
        return "https://www.sample-advisor.example/mftools/images/amc/" + amcId + ".png";
    }

    /** The header of the investor's screens: the signed-in investor and the advisor. */
    public static void setHeader(Activity activity, TextView name, TextView email, TextView advisor) {
        if (name != null) name.setText(SessionUtil.getValueForKey(activity, "investorName"));
        if (email != null) email.setText(SessionUtil.getValueForKey(activity, "investorEmail"));
        if (advisor != null) advisor.setText("Advisor: " + SessionUtil.getValueForKey(activity, "COMPANY_NAME"));
    }

    public static boolean isValidPanNumber(String pan) {
        // The whole string must be five uppercase letters, four digits and one uppercase letter;
        // lowercase input or surrounding spaces fail.
        return pan != null && pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    /** Hides the keyboard when a touch lands outside the field being edited. */
    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
        View view = activity.getCurrentFocus();
        // Acts only on a finger going down while an EditText has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN && view instanceof EditText) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Raw screen coordinates are compared with the field's on-screen rectangle, so a touch
            // inside the field keeps the keyboard.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                view.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
