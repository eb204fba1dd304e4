/*
 * Lists the current investor's accounts on the advisor's gateway and starts the next step for the
 * one tapped. loadAccounts fetches the rows under a progress dialog, wraps each in an
 * InvestorIinBean and adds a row view through addAccount, noting whether any single-holding
 * account was seen; that flag goes to the new-account screen. A selection passes on the products
 * and sub-transaction type received in this screen's intent.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.InvestorIinBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Chooses the account to transact with: the current investor's accounts on the advisor's gateway,
 * from svc getaccounts (log, pwd, invid, gwname), which answers {code, results} with one row per
 * account, the way InvestorIinBean reads it: INV_ID, INV_NAME, CODE (BSE client code), BANK_AC_NO,
 * INV_PAN, CODE_TAG, or for NSE IIN, IS_IIN_ACTIVE ("Y"), IIN_TAG; HOLD_NATURE ("SI" single, "JO"
 * joint, "AS" anyone or survivor) tells whether a single-holding account exists already.
 * Extras in: selectedProducts, subTxnType, joint_names (optional). On BSE a SIP goes on to the
 * mandate choice, anything else to the order screen, with iin = the chosen client code.
 */
public class SelectInvestorActivity extends AppCompatActivity {

    /**
     * Turns true once any loaded row has HOLD_NATURE SI and never returns to false; until the
     * reply arrives it is still false.
     */
    private boolean singleUserPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_investor);
        getSupportActionBar().setTitle("Select Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The holders line is set only when joint_names is non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("joint_names"))) {
            ((TextView) findViewById(R.id.tvJointNames)).setText("Holders: " + getIntent().getStringExtra("joint_names"));
        }
        findViewById(R.id.btn_new_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectInvestorActivity.this, CreateClientActivity.class);
                // Read at tap time, so it reflects the rows loaded so far.
                intent.putExtra("single_user_present", singleUserPresent);
                startActivity(intent);
            }
        });
        loadAccounts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadAccounts() {
        // Each of the three callbacks below dismisses this dialog, so it does not outlive the
        // request.
        Utility.showProgressDialog(this);
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(this, "username"));
        params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", "getaccounts");
        // The investor being acted for and the gateway name that ProfileActivity saved in the
        // session.
        params.put("invid", Utility.getCurrentInvestorId(this));
        params.put("gwname", Utility.getGwName(this));
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // A code other than 1 is treated as no accounts: the empty array skips the
                    // loop and shows the no_accounts view.
                    JSONArray results = reply.optInt("code") == 1 ? reply.getJSONArray("results") : new JSONArray();
                    for (int i = 0; i < results.length(); i++) {
                        // The compound OR keeps the flag set once any row is single holding; the
                        // comparison ignores case.
                        singleUserPresent |= "SI".equalsIgnoreCase(results.getJSONObject(i).optString("HOLD_NATURE"));
                        addAccount(new InvestorIinBean(Utility.getGwName(SelectInvestorActivity.this), results.getJSONObject(i)));
                    }
                    findViewById(R.id.no_accounts).setVisibility(results.length() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                // Only a failed call tells the user; onResponseError just closes the dialog.
                Toast.makeText(SelectInvestorActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void addAccount(final InvestorIinBean account) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_investor_account, findViewById(R.id.llAccounts), false);
        // The client-code tag wins; the IIN tag is used only when CODE_TAG is empty, and an empty
        // result adds no brackets.
        String tag = TextUtils.isEmpty(account.getCodeTag()) ? account.getIinTag() : account.getCodeTag();
        // Example: name N, tag T, code C, a PAN and no bank account give N (T) on the first line
        // and C, three spaces, PAN and the PAN on the second; each missing part simply drops out.
        row.setText(account.getInvestorName() + (TextUtils.isEmpty(tag) ? "" : " (" + tag + ")") + "\n" + account.getIin()
                + (TextUtils.isEmpty(account.getPan()) ? "" : "   PAN " + account.getPan())
                + (TextUtils.isEmpty(account.getBankAccount()) ? "" : "   A/c " + account.getBankAccount()));
        // A disabled view does not call its click listener, so accounts whose IIN is not active
        // are shown but cannot be chosen.
        row.setEnabled(account.isIinActive());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the BSE gateway, compared case-insensitively, leads anywhere from a tap.
                if ("BSE".equalsIgnoreCase(Utility.getGwName(SelectInvestorActivity.this))) {
                    Intent intent = new Intent(SelectInvestorActivity.this,
                            "S".equalsIgnoreCase(getIntent().getStringExtra("subTxnType")) ? BseMandateActivity.class : BSEActivity.class);
                    intent.putExtra("iin", account.getIin());
                    intent.putExtra("selectedProducts", getIntent().getStringExtra("selectedProducts"));
                    intent.putExtra("subTxnType", getIntent().getStringExtra("subTxnType"));
                    startActivity(intent);
                }
            }
        });
        ((LinearLayout) findViewById(R.id.llAccounts)).addView(row);
    }
}
