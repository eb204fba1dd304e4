/*
 * Reuses the cart screen for selling or switching an existing holding: it keeps the base's scheme
 * lookup and posting and replaces the checks. onCreate shows the units field, the all-units box
 * and a holding line built from the intent. Once the scheme loads, onScheme asks for the fund
 * house's schemes only for a switch, and onSchemes fills targets and the spinner. cartFields then
 * checks the entry against the held value and units and, for a switch, adds the chosen target's
 * SCHEME_ID.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a redemption ("sub_txn_type" R) or a switch (W) of a holding in the cart: by amount, by units
 * or all units, never above the holding ("currentValue", "balanceUnits") it was started for.
 */
public class AddToRedeemSwitchCartActivity extends AddToCartActivity {

    /**
     * Holding limits from the intent; both default to 0, so without the extras any positive amount
     * or units is refused.
     */
    private double currentValue, balanceUnits;
    /**
     * Filled in the same order as the spinner's names, so the selected position indexes it
     * directly.
     */
    private final List<JSONObject> targets = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentValue = getIntent().getDoubleExtra("currentValue", 0);
        balanceUnits = getIntent().getDoubleExtra("balanceUnits", 0);
        findViewById(R.id.etUnits).setVisibility(View.VISIBLE);
        findViewById(R.id.cbAllUnits).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvHolding)).setText(getIntent().getStringExtra("investorName") + ", Folio # " + getIntent().getStringExtra("folio")
                + (TextUtils.isEmpty(getIntent().getStringExtra("sipStp")) ? "" : getIntent().getStringExtra("sipStp"))
                + "\n₹" + Utility.currencyFormat(currentValue) + " (" + balanceUnits + " units) as on " + getIntent().getStringExtra("currentNavDate"));
    }

    @Override
    protected void onScheme() {
        // super is not called, so the holding line set in onCreate stays in place of the base's
        // folio and minimum text, and a redemption loads nothing more.
        if ("W".equals(subTxnType)) fetchSchemes("amcid", scheme.optString("AMC_ID"));
    }

    /** The schemes of the same fund house that can be switched to. */
    @Override
    protected void onSchemes(JSONArray schemes) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < schemes.length(); i++) {
            JSONObject target = schemes.getJSONObject(i);
            // Leaves out the current scheme itself and any scheme whose SWITCH_ALLOWED is not Y.
            if (!target.optString("SCHEME_ID").equals(scheme.optString("SCHEME_ID")) && "Y".equalsIgnoreCase(target.optString("SWITCH_ALLOWED"))) {
                targets.add(target);
                names.add(target.optString("SCHEME_NAME"));
            }
        }
        Spinner spinner = findViewById(R.id.spTargetScheme);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setVisibility(View.VISIBLE);
        findViewById(R.id.tvTarget).setVisibility(View.VISIBLE);
    }

    @Override
    protected Map<String, Object> cartFields() {
        boolean allUnits = ((CheckBox) findViewById(R.id.cbAllUnits)).isChecked();
        double amount = number(findViewById(R.id.etAmount)), units = number(findViewById(R.id.etUnits));
        String refusal = null;
        // With all units checked, the typed amount and units are ignored. Otherwise either one may
        // be given, each is checked only against its own limit, and only the first failing check
        // is reported.
        if (!allUnits && amount <= 0 && units <= 0) refusal = "Enter an amount or units, or choose all units";
        else if (!allUnits && amount > currentValue) refusal = "The amount can't be more than the current value of ₹" + Utility.currencyFormat(currentValue);
        else if (!allUnits && units > balanceUnits) refusal = "The units can't be more than the " + balanceUnits + " units held";
        else if ("W".equals(subTxnType) && targets.isEmpty()) refusal = "No scheme of this fund house to switch to";
        if (refusal != null) {
            DialogUtil.showDialog(this, "R".equals(subTxnType) ? "Sell" : "Switch", refusal);
            return null;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("all_units", allUnits ? "Y" : "N");
        // All units sends the full current value and balance; otherwise both typed values go, and
        // one of them may be 0.
        fields.put("txn_amount", allUnits ? currentValue : amount);
        fields.put("txn_units", allUnits ? balanceUnits : units);
        // The check above ensures targets is not empty when a switch gets here.
        if ("W".equals(subTxnType))
            fields.put("tgt_scheme_id", targets.get(((Spinner) findViewById(R.id.spTargetScheme)).getSelectedItemPosition()).optString("SCHEME_ID"));
        return fields;
    }
}
