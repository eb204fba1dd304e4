/*
 * Loads the investor's goals once and shows one swipeable page per goal, or a "no goals" message
 * when there are none. onCreate posts the request with session credentials and the current
 * investor id. The reply fills goalsList, and only after that is the pager adapter set. Pages are
 * made by position and reach the list through getGoalsList.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.ConversionHelper;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.GoalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The investor's goals, one page (GoalFragment) each, made once svc mygoals has given the list.
 */
public class MyGoalsActivity extends AppCompatActivity {

    /**
     * Starts empty and is replaced, not appended to, on a code-1 reply; the adapter's count and
     * titles read it live.
     */
    private List<JSONObject> goalsList = new ArrayList<>();

    public List<JSONObject> getGoalsList() {
        return goalsList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pages are not restored: they read the list, which is loaded again
        super.onCreate(null);
        setContentView(R.layout.activity_my_goals);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Targets");

        Map<String, Object> params = new HashMap<>();
        params.put("log", SessionUtil.getValueForKey(this, "username"));
        params.put("pwd", SessionUtil.getValueForKey(this, "password"));
        params.put("svc", URLConstants.MY_GOALS);
        params.put("tojson", "1");
        params.put("investor_id", Utility.getCurrentInvestorId(this));
        Utility.showProgressDialog(this);
        RestClient.callService(this, params, new GenericCallBackWrapper<>(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // A null body or a missing field lands in the catch, leaving the list empty, so
                // showPages shows the no-goals text.
                try {
                    JSONObject reply = new JSONObject(response.body());
                    if (reply.getInt("code") == 1)
                        goalsList = ConversionHelper.convertToGoalsList(reply.getJSONArray("results"));
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Runs for every reply that reaches onResponse, a code other than 1 included, so
                // the user gets either pages or the empty message.
                showPages();
            }

            // Neither error path calls showPages, so after them the screen shows neither pages nor
            // the empty message.
            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                Toast.makeText(MyGoalsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void showPages() {
        findViewById(R.id.tvNoGoals).setVisibility(goalsList.isEmpty() ? View.VISIBLE : View.GONE);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return GoalFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return goalsList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A missing goal_name gives an empty tab title.
                return goalsList.get(position).optString("goal_name");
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
}
