/*
 * Sets up the signed-in home screen. On create it makes sure a current investor is set, then fires
 * two requests through loadSession whose replies are written into SessionUtil for later screens;
 * neither is awaited, so nothing here reads their results. It then builds one button per part of
 * the app into llParts, each starting a prepared Intent. The investor name in the header is read
 * again from the session on every resume.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The signed-in home: completes the session the other screens read (current investor, the
 * transaction gateway and the family) and opens each part of the app.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(SessionUtil.getValueForKey(this, "COMPANY_NAME"));

        // Seeds the investor being acted for with the signed-in investor only when no value is
        // stored yet, so a choice already in the session is kept; Utility.getCurrentInvestorId
        // reads this key.
        if (!SessionUtil.hasKey(this, "currentInvestorId"))
            SessionUtil.saveValueForKey(this, "currentInvestorId", SessionUtil.getValueForKey(this, "investorId"));
        loadSession(URLConstants.GET_TXN_GW);
        loadSession(URLConstants.FAMILY);

        // the parts of the app
        addEntry("SIP Calculator", new Intent(this, CalculatorActivity.class).putExtra("calculator_type", 1));
        addEntry("Lumpsum Calculator", new Intent(this, CalculatorActivity.class).putExtra("calculator_type", 2));
        addEntry("EMI Calculator", new Intent(this, CalculatorActivity.class).putExtra("calculator_type", 3));
        addEntry("Risk Profile", new Intent(this, RiskProfileActivity.class));
        addEntry("Targets", new Intent(this, GoalsActivity.class).putExtra("show_goal_list", true));
        addEntry("My Targets", new Intent(this, MyGoalsActivity.class));
        addEntry("My Purse", new Intent(this, MyPurseActivity.class));
        addEntry("My SIPs", new Intent(this, MySipActivity.class));
        addEntry("Open an account", new Intent(this, CreateClientActivity.class));
        addEntry("My Investments", new Intent(this, MyInvestmentsActivity.class));
        addEntry("Cart", new Intent(this, CartActivity.class));
        // Video KYC is listed only when the session value is exactly the string true; any other
        // value, or none, leaves the entry out.
        if ("true".equals(SessionUtil.getValueForKey(this, "is_video_kyc_applicable"))) addEntry("Video KYC", new Intent(this, VideoKYCActivity.class));
    }

    /**
     * Refreshes the name label on each return to this screen, so it shows whatever
     * current_selected_user holds at that moment rather than only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tvInvestorName)).setText(SessionUtil.getValueForKey(this, "current_selected_user"));
    }

    /**
     * Appends to llParts, so the order of calls in onCreate is the order on screen; every tap on a
     * button starts the same Intent object passed here.
     */
    private void addEntry(String title, Intent part) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(view -> startActivity(part));
        ((LinearLayout) findViewById(R.id.llParts)).addView(button);
    }

    /** gettxngw: the gateway and its BSE credentials; family: the group the investor heads. */
    private void loadSession(final String svc) {
        // invid is the signed-in investorId, not currentInvestorId.
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(this, "username"));
        params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", svc);
        params.put("invid", SessionUtil.getValueForKey(this, "investorId"));
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // Any code other than 1 leaves the session untouched, so values from an
                    // earlier load stay.
                    if (reply.getInt("code") != 1) return;
                    if (URLConstants.FAMILY.equals(svc)) {
                        SessionUtil.saveValueForKey(ProfileActivity.this, "groupId", reply.getString("group_id"));
                        // The whole results array is kept as JSON text for other screens to parse
                        // again.
                        SessionUtil.saveValueForKey(ProfileActivity.this, "secondaryInvestors", reply.getJSONArray("results").toString());
                    } else {
                        // Every service other than FAMILY is read as the gateway reply and only
                        // its first row is used; an empty results array throws JSONException here
                        // and nothing is saved.
                        JSONObject gateway = reply.getJSONArray("results").getJSONObject(0);
                        // optString gives an empty string for a key the row lacks, so all five
                        // keys are rewritten on each successful load.
                        for (String key : new String[]{"GWNAME", "BSE_USER_ID", "BSE_MEMBER_ID", "BSE_PWD", "BSE_EUIN"})
                            SessionUtil.saveValueForKey(ProfileActivity.this, key, gateway.optString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError() {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
            }
        }));
    }
}
