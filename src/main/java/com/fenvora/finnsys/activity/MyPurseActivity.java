/*
 * Opens the purse screen by fetching one scheme's master record. When it arrives, the
 * account-selection fragment is added with that record as JSON text. Later fragments stack over it
 * in the same container. Back navigation walks that stack: the top fragment may handle back first,
 * and the screen closes when only the first fragment is left.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.MyPurseSelectAccountFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The purse: fetches the master of the purse's scheme and opens the choice of the investor's purse
 * folios, over which the account details and the passbook are added.
 */
public class MyPurseActivity extends AppCompatActivity {

    /** The liquid fund the purse invests in (MyPurseAccountDetailsFragment asks for its holdings). */
    private static final String PURSE_SCHEME_ID = "15587";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purse);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Purse");
        // On recreation the fragment manager restores the added fragments, so fetching again would
        // stack a second selection fragment.
        if (savedInstanceState == null)
            getSchemeMaster();
    }

    private void getSchemeMaster() {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showNoInternetConnectionDialog(this);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("sid", PURSE_SCHEME_ID);
        params.put("gwname", SessionUtil.getValueForKey(this, "GWNAME"));
        Utility.showProgressDialog(this);
        RestClient.callFinnsysParent(URLConstants.SCHEME_MASTER, params, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONArray result = jsonObject.optJSONArray("result");
                    // Success here is code 0, unlike the code 1 the other screens in this document
                    // check; an empty or missing result also counts as failure.
                    if (jsonObject.getInt("code") == 0 && result != null && result.length() > 0) {
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_container, MyPurseSelectAccountFragment.newInstance(result.getJSONObject(0).toString()))
                                .addToBackStack(MyPurseSelectAccountFragment.class.getName())
                                .commit();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for any unusable reply: a wrong code, no result, or an exception such as
                // from a null body, which the broad catch absorbs.
                DialogUtil.showErrorDialog(MyPurseActivity.this, "Error", getString(R.string.generic_error));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showErrorDialog(MyPurseActivity.this, "Error", getString(R.string.generic_error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** As CalculatorActivity: the top fragment first, a lone fragment closes the screen. */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            Fragment fragment = fragments.get(fragments.size() - 1);
            // A true return means the fragment consumed back, so nothing is popped.
            if (fragment instanceof IFragmentBackPressedListener && ((IFragmentBackPressedListener) fragment).backPressed())
                return;
            if (fragments.size() == 1) {
                finish();
                return;
            }
            // With two or more fragments, the one beneath the top is told it is visible again
            // before super pops the top. For example, with A then B added, back on B calls A's
            // onFragmentVisible and then removes B.
            if (fragments.get(fragments.size() - 2) instanceof IFragmentVisibleListener)
                ((IFragmentVisibleListener) fragments.get(fragments.size() - 2)).onFragmentVisible();
        }
        // Also reached with no fragments at all, such as while the scheme master is still loading,
        // and then the screen closes normally.
        super.onBackPressed();
    }
}
