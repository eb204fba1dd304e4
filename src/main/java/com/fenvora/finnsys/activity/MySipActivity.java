/*
 * Lists the SIPs of the investor or the family chosen in the session, one page each. getSips sends
 * the session credentials and either invid or group_id. On a code-1 reply it stores the results in
 * sipArray before building the pager, and pages read that array by position through getSipArray.
 * Any other code shows the no-SIPs message instead, and failures show an error dialog.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.SIPFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The investor's SIPs (svc sipstp), one SIPFragment page each.
 */
public class MySipActivity extends AppCompatActivity {

    /**
     * Null until a code-1 reply; the adapter is created only after it is set, so getCount and the
     * titles never see null.
     */
    private JSONArray sipArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sip);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My SIPs");
        // Fetched on every creation, recreation included, since the array is not kept in saved
        // state.
        getSips();
    }

    /** The SIPs the pages show; set before the pager is built. */
    public JSONArray getSipArray() {
        return sipArray;
    }

    private void getSips() {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showNoInternetConnectionDialog(this);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(this, "username"));
        params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", URLConstants.SIP_STP);
        params.put("tojson", "1");
        // A missing or non-"true" value parses as false, which selects the family group id.
        if (Boolean.parseBoolean(SessionUtil.getValueForKey(this, "individualPortfolioView")))
            params.put("invid", SessionUtil.getValueForKey(this, "currentInvestorId"));
        else
            params.put("group_id", SessionUtil.getValueForKey(this, "groupId"));
        Utility.showProgressDialog(this);
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 1) {
                        // A code-1 reply with an empty results array gives a pager with no pages,
                        // not the no-SIPs text.
                        sipArray = jsonObject.getJSONArray("results");
                        ((ViewPager) findViewById(R.id.sipPager)).setAdapter(new SipPagerAdapter(getSupportFragmentManager()));
                    } else {
                        findViewById(R.id.tvNoSips).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    DialogUtil.showErrorDialog(MySipActivity.this, "Error", getString(R.string.generic_error));
                }
            }

            // Here only the progress dialog is dismissed; no message or empty text is shown.
            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showErrorDialog(MySipActivity.this, "Error", getString(R.string.generic_error));
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SipPagerAdapter extends FragmentPagerAdapter {

        SipPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /** SIPFragment reads getSipArray() at section_number, so the position itself (0-based). */
        @Override
        public Fragment getItem(int position) {
            return SIPFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Read live, so the page count is the number of results.
            return sipArray.length();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Numbering is 1-based for display: position 0 of three SIPs reads "SIP 1 of 3".
            return "SIP " + (position + 1) + " of " + sipArray.length();
        }
    }
}
