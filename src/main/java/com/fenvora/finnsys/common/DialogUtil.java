/*
 * Shows the app's standard alert dialogs: one-button error and info popups, an OK popup that
 * reports back through IDialogCallback, a custom not-enabled view and a Camera or Gallery chooser.
 * Each button handler decides what happens next: it finishes the activity, runs its back handling,
 * or passes a result to the callback. Several dialogs are non-cancelable, so the user can leave
 * only through their button.
 */
package com.fenvora.finnsys.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtil {

    /**
     * Nothing is shown when the activity is null or finishing. The dialog cannot be cancelled, so
     * Close is the only exit, and it finishes the activity.
     */
    public static void showErrorDialog(final Activity activity, String title, String message) {
        if(activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.finish();
                                }
                            }).show();
        }
    }

    /**
     * Close calls onBackPressed rather than finish, so the activity's own back handling runs and
     * decides whether it closes.
     */
    public static void showErrorDialogAndPressBack(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.onBackPressed();
                            }
                        }).show();
    }

    /**
     * The click handler is empty because a positive button dismisses the dialog by itself; the
     * activity stays open.
     */
    public static void showDialog(final Activity activity, String title, String message) {
        if(activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
        }
    }

    /**
     * context must be an Activity, because it is cast to one before the dialog is shown. This uses
     * the framework AlertDialog, not the AppCompat one used above. A null or empty title leaves
     * the dialog without a title bar. On OK the callback receives an empty status and the original
     * message.
     */
    public static void dialogOKWithCallback(Context context, String title, final String message, final IDialogCallback dialogCallback) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
            alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogCallback.dialogResponse("", message);
                    }
                });
        android.app.AlertDialog dialog = alertDialog.create();
        if(!((Activity) context).isFinishing()) {
            // The buttons exist only once the dialog is shown, so their colours are set after
            // show().
            dialog.show();
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    public static void showFeatureNotEnabledDialog(Context context) {
        // The layout must contain a view with id close_dialog, which dismisses the dialog. The
        // dialog stays cancelable, so back or a tap outside also closes it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.not_enabled_dialog_view, null);
        View doneButton = view.findViewById(R.id.close_dialog);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Not set non-cancelable, so back or a tap outside dismisses it without finishing; only Close
     * finishes the activity.
     */
    public static void showNoInternetConnectionDialog(final Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("No internet connection!!")
                .setMessage("This application requires internet access. Please connect to the internet and try again.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                })
                .show();
    }

    /**
     * joScheme must hold PURCHASE_ALLOWED, SIP_ALLOWED, REDEMPTION_ALLOWED, SWITCH_ALLOWED and
     * SCHEME_NAME; getString throws JSONException if any of them is missing, before a dialog is
     * built.
     */
    public static void showCartActionNotAllowedDialog(final Activity context,
                                                      JSONObject joScheme, final String intentType) throws JSONException {

        String title;
        String message;

        // A flag counts as allowed only when it equals Y in either case. The list keeps the order
        // Lumpsum, SIP, Redemption, Switch.
        List<String> allowedActionsList = new ArrayList<>();
        if ("Y".equalsIgnoreCase(joScheme.getString("PURCHASE_ALLOWED")))
            allowedActionsList.add("Lumpsum Purchase");
        if ("Y".equalsIgnoreCase(joScheme.getString("SIP_ALLOWED")))
            allowedActionsList.add("SIP Purchase");
        if ("Y".equalsIgnoreCase(joScheme.getString("REDEMPTION_ALLOWED")))
            allowedActionsList.add("Redemption");
        if ("Y".equalsIgnoreCase(joScheme.getString("SWITCH_ALLOWED")))
            allowedActionsList.add("Switch");

        // S, R and W pick their titles in either case; any other value, null included, falls back
        // to the lumpsum title.
        if ("S".equalsIgnoreCase(intentType)) title = "SIP Purchase not allowed";
        else if ("R".equalsIgnoreCase(intentType)) title = "Redemption not allowed";
        else if ("W".equalsIgnoreCase(intentType)) title = "Switch not allowed";
        else title = "Lumpsum Purchase not allowed";

        // Items are joined with a comma and no space. With only the purchase and SIP flags set,
        // the message reads "Only Lumpsum Purchase,SIP Purchase is allowed for scheme :", then a
        // newline and the scheme name.
        if (!allowedActionsList.isEmpty())
            message = "Only ".concat(TextUtils.join(",", allowedActionsList)).concat(" is allowed for scheme : \n");
        else
            message = "No Operations allowed on scheme : \n";
        message += joScheme.getString("SCHEME_NAME");

        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.finish();
                    }
                })
                .show();
    }

    /**
     * Picking an item dismisses the list and calls back with Camera or Gallery as the status, with
     * photoTag passed back unchanged as the message, so one callback can serve several requests.
     */
    public static void dialogTakePhoto(Context context, final String photoTag, final IDialogCallback callback) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context);
        alert.setTitle("Select an option");

        String[] options = new String[2];
        options[0] = "Camera";
        options[1] = "Gallery";

        alert.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                switch (pos) {
                    case 0:
                        // open camera.
                        callback.dialogResponse("Camera", photoTag);
                        break;
                    case 1:
                        // open gallery.
                        callback.dialogResponse("Gallery", photoTag);
                        break;
                    default:
                        break;
                }
            }
        });
        android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
