/*
 * Collects an amount, and for a SIP a day and an installment count, for one scheme and posts it to
 * the cart service. onCreate sets the title and the SIP fields from sub_txn_type, then asks
 * fetchSchemes for the scheme by sid. The reply stores scheme and calls onScheme, which subclasses
 * override, only when the matching ALLOWED flag is Y. Tapping proceed runs addToCart, which does
 * nothing until scheme is set and stops when cartFields returns null. Otherwise it adds login,
 * service, investor, scheme and folio and posts the item; a reply code of 1 closes the screen, and
 * any other code shows the reply's message.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Puts a lumpsum ("sub_txn_type" N) or a monthly SIP (S) of the scheme "sid" in the investor's cart,
 * into the folio "folio" when one is given.
 */
public class AddToCartActivity extends AppCompatActivity {

    /**
     * A code's position indexes TITLES, ALLOWED and SERVICES, so the four arrays must keep the
     * same order. sub_txn_type must be one of these letters, because indexOf gives -1 for any
     * other and the array lookups would then throw.
     */
    private static final String TYPES = "NSRW";
    private static final String[] TITLES = {"Buy Lumpsum", "Buy SIP", "Sell", "Switch"};
    private static final String[] ALLOWED = {"PURCHASE_ALLOWED", "SIP_ALLOWED", "REDEMPTION_ALLOWED", "SWITCH_ALLOWED"};
    private static final String[] SERVICES = {URLConstants.ADD_CART_LUMPSUM, URLConstants.ADD_CART_SIP, URLConstants.ADD_CART_REDEMPTION, URLConstants.ADD_CART_SWITCH};

    /**
     * Set once in onCreate from the intent; subclasses branch on it.
     */
    protected String subTxnType;
    /**
     * Stays null until the sid lookup succeeds; cartFields reads it, and addToCart returns early
     * while it is null.
     */
    protected JSONObject scheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_cart);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subTxnType = getIntent().getStringExtra("sub_txn_type");
        getSupportActionBar().setTitle(TITLES[TYPES.indexOf(subTxnType)]);
        // The SIP day and installment fields show only for S.
        findViewById(R.id.llSip).setVisibility("S".equals(subTxnType) ? View.VISIBLE : View.GONE);
        findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        // A missing sid extra becomes 0 and is sent as the string "0".
        fetchSchemes("sid", String.valueOf(getIntent().getIntExtra("sid", 0)));
    }

    /** master.scheme.php: the scheme by "sid", or a fund house's schemes by "amcid". */
    protected void fetchSchemes(final String key, String value) {
        // With no connection nothing is requested, so scheme stays null and proceed does nothing.
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showErrorDialog(this, getString(R.string.dialog_title_error), getString(R.string.internet_connection_error));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // key is either sid or amcid, and the reply branch below uses the same key to decide what
        // result holds.
        params.put(key, value);
        params.put("gwname", SessionUtil.getValueForKey(this, "GWNAME"));
        Utility.showProgressDialog(this);
        RestClient.callFinnsysParent(URLConstants.SCHEME_MASTER, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // Here success is code 0 and any other code is shown as an error with its msg;
                    // the cart service in addToCart signals success with 1 instead.
                    if (reply.getInt("code") != 0) {
                        DialogUtil.showErrorDialog(AddToCartActivity.this, getString(R.string.dialog_title_error), reply.optString("msg"));
                    } else if ("sid".equals(key)) {
                        // A sid lookup uses only the first row of result; an empty array throws
                        // JSONException and ends in the error dialog.
                        scheme = reply.getJSONArray("result").getJSONObject(0);
                        ((TextView) findViewById(R.id.tvSchemeName)).setText(scheme.getString("SCHEME_NAME"));
                        // The flag checked is the one for this transaction, e.g. SIP_ALLOWED for
                        // S; case is ignored, and a missing flag counts as not allowed.
                        if ("Y".equalsIgnoreCase(scheme.optString(ALLOWED[TYPES.indexOf(subTxnType)]))) onScheme();
                        else DialogUtil.showCartActionNotAllowedDialog(AddToCartActivity.this, scheme, subTxnType);
                    } else {
                        onSchemes(reply.getJSONArray("result"));
                    }
                } catch (JSONException e) {
                    DialogUtil.showErrorDialog(AddToCartActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showErrorDialog(AddToCartActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        }));
    }

    /** The scheme is loaded and allows this transaction. */
    protected void onScheme() {
        ((TextView) findViewById(R.id.tvHolding)).setText(TextUtils.isEmpty(getIntent().getStringExtra("folio")) ? "New folio"
                : "Folio # " + getIntent().getStringExtra("folio") + ", minimum ₹" + Utility.currencyFormat(scheme.optDouble("MIN_AMOUNT", 0)));
    }

    /** The schemes of the fund house, asked for by fetchSchemes("amcid", ...). */
    protected void onSchemes(JSONArray schemes) throws JSONException {
    }

    /**
     * Blank or unparsable text gives 0, so callers treat 0 as no input; e.g. " 1500 " gives 1500.0
     * and "abc" gives 0.
     */
    protected static double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The fields of the cart item, or null (with the reason shown) when they are not right. */
    protected Map<String, Object> cartFields() {
        Map<String, Object> fields = new HashMap<>();
        double amount = number(findViewById(R.id.etAmount));
        // Rejects a sum below the scheme's MIN_AMOUNT and also any sum that is not positive, so a
        // scheme without MIN_AMOUNT (taken as 0) still needs a positive amount.
        if (amount < scheme.optDouble("MIN_AMOUNT", 0) || amount <= 0) {
            DialogUtil.showDialog(this, TITLES[TYPES.indexOf(subTxnType)], "The minimum amount is ₹" + Utility.currencyFormat(scheme.optDouble("MIN_AMOUNT", 0)));
            return null;
        }
        fields.put("txn_amount", amount);
        if ("S".equals(subTxnType)) {
            // The int cast drops fractions, so 5.9 becomes day 5.
            int day = (int) number(findViewById(R.id.etSipDay)), installments = (int) number(findViewById(R.id.etInstallments));
            // Days stop at 28 so that the chosen day exists in every month, February included.
            if (day < 1 || day > 28 || installments < 1) {
                DialogUtil.showDialog(this, TITLES[1], "Enter a SIP day from 1 to 28 and the number of installments");
                return null;
            }
            // the first installment on that day of a coming month, then monthly; the end date is one
            // period after the last installment, as BSEActivity counts the months between the two
            Calendar start = Calendar.getInstance();
            // If today is on or past the SIP day, the first installment moves to next month; on
            // the 15th of a month, day 10 starts on the 10th of the next month, and day 20 starts
            // on the 20th of this month.
            if (start.get(Calendar.DAY_OF_MONTH) >= day) start.add(Calendar.MONTH, 1);
            start.set(Calendar.DAY_OF_MONTH, day);
            Calendar end = (Calendar) start.clone();
            // With 12 installments starting on the 10th of April, the last falls on the 10th of
            // March and the end date is the 10th of the following April.
            end.add(Calendar.MONTH, installments);
            // English month abbreviations keep the text the same on every device locale: two-digit
            // day, three-letter month, four-digit year.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            fields.put("sip_day", day);
            // Every SIP from this screen is sent with frequency OM.
            fields.put("sip_freq", "OM");
            fields.put("sip_st_date", format.format(start.getTime()));
            fields.put("sip_en_date", format.format(end.getTime()));
        }
        return fields;
    }

    private void addToCart() {
        // Taps before the scheme loads, or after its lookup failed, are ignored.
        if (scheme == null) return;
        Map<String, Object> params = cartFields();
        if (params == null) return;
        // log and pwd are sent only when the session holds them.
        if (SessionUtil.hasKey(this, "username")) params.put("log", SessionUtil.getValueForKey(this, "username"));
        if (SessionUtil.hasKey(this, "password")) params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", SERVICES[TYPES.indexOf(subTxnType)]);
        params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        params.put("scheme_id", getIntent().getIntExtra("sid", 0));
        // An absent or empty folio is sent as an empty string.
        params.put("folio", TextUtils.isEmpty(getIntent().getStringExtra("folio")) ? "" : getIntent().getStringExtra("folio"));

        Utility.showProgressDialog(this);
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // The toast falls back to "Added to cart" when msg is missing, and finish
                    // returns to the previous screen.
                    if (reply.getInt("code") == 1) {
                        Toast.makeText(AddToCartActivity.this, reply.optString("msg", "Added to cart"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        DialogUtil.showDialog(AddToCartActivity.this, "Not added to cart", reply.optString("msg"));
                    }
                } catch (JSONException e) {
                    DialogUtil.showDialog(AddToCartActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                Toast.makeText(AddToCartActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
