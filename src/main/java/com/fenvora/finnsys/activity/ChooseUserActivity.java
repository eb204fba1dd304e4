/*
 * Lets a user whose phone number and OTP match several investor accounts pick one of them and log
 * in as that investor. onCreate shows the advisor header from session values and reads the
 * "results" array from the "userData" intent extra. It fills a single-choice list from that array.
 * UsersAdapter writes the tapped row into selectedRadioIndex, and the proceed button reads that
 * index. The button passes the chosen "invid" to selectUser. selectUser repeats the login call
 * with the phone number and OTP from the intent, stores the returned investor through saveSession,
 * then opens ProfileActivity.
 */
package com.fenvora.finnsys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This activity is shown to users who have the same credentials in more than one
 * account and lets them select which user they want to enter the application as.
 */

public class ChooseUserActivity extends AppCompatActivity {
    /**
     * Header views filled once in onCreate from advisor details already held in the session.
     */
    private TextView tvAdvisorName, tvAddress, tvEmail, tvWebsite, tvMobile;
    /**
     * Index into userArray of the tapped row, or -1 while nothing is chosen; the adapter writes it
     * and the proceed button reads it.
     */
    private int selectedRadioIndex = -1;
    /**
     * Accounts to choose from, parsed from the "userData" extra; it backs both the list rows and
     * the "invid" lookup on proceed.
     */
    private JSONArray userArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The common and custom builds use different layouts, which must both declare the view ids
        // looked up below.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI){
            setContentView(R.layout.activity_choose_user);
        }else {
            setContentView(R.layout.custom_activity_choose_user);
        }

        tvAdvisorName = findViewById(R.id.tvAdvisorName);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmail = findViewById(R.id.tvEmail);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvMobile = findViewById(R.id.tvMobile);

        tvAdvisorName.setText(SessionUtil.getValueForKey(this, "advisor_name"));
        tvAddress.setText(SessionUtil.getValueForKey(this, "advisor_address"));
        tvEmail.setText(SessionUtil.getValueForKey(this, "advisor_email"));
        tvWebsite.setText(SessionUtil.getValueForKey(this, "advisor_website"));
        tvMobile.setText(SessionUtil.getValueForKey(this, "advisor_mobile"));
        JSONObject jsonObject = null;
        RecyclerView rvUserList;
        // A malformed extra is only logged, so the screen still opens with just the header filled.
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("userData"));
            userArray = jsonObject.getJSONArray("results");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The list and the proceed button are wired only when the extra parsed as a JSON object.
        if (jsonObject != null) {
            rvUserList = findViewById(R.id.userList);
            rvUserList.setHasFixedSize(true);
            rvUserList.setLayoutManager(new LinearLayoutManager(this));
            rvUserList.setAdapter(new UsersAdapter());
            findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 means no row has been tapped yet, so the user gets a prompt instead of a
                    // login call.
                    if (selectedRadioIndex != -1) {
                        try {
                            // The selected row's "invid" is what tells the login call which of the
                            // matching accounts to use.
                            selectUser(userArray.getJSONObject(selectedRadioIndex).getString("invid"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ChooseUserActivity.this, "Please select at least one user to proceed", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Logs in as the selected investor and stores the session details.
     * @param invID
     */
    private void selectUser(String invID) {
        // Without a connection no request is sent and only a toast is shown, so no progress dialog
        // is left open.
        if (NetworkUtil.isConnectedToInternet(this)) {
            Utility.showProgressDialog(this);

            // Same mobile and OTP as the first login, plus the chosen "invid"; both values come
            // from the extras that started this screen.
            Map<String, Object> kv = new HashMap<>();
            kv.put("mob", getIntent().getStringExtra("phoneNumber"));
            kv.put("otp", getIntent().getStringExtra("otp"));
            kv.put("dtyp", "A");
            // Fixed client values sent as they stand with every login request from this screen.
            kv.put("dver", "6.1.38");
            kv.put("dbn", 7);
            // The Firebase token from Utility goes in as the device id.
            kv.put("did", Utility.getFirebaseToken(this));
            kv.put("invid", invID);


            RestClient.callLogin(ChooseUserActivity.this, kv, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Only code 1 counts as success; any other code just dismisses the
                            // dialog and leaves the user on this screen to try again.
                            if (jsonObject.getInt("code") == 1) {
                                // The first entry of "results" is the logged-in investor whose
                                // fields saveSession stores.
                                JSONObject object = jsonObject.getJSONArray("results").getJSONObject(0);

                                saveSession(ChooseUserActivity.this, object, getIntent().getStringExtra("phoneNumber"));

                                startActivity(new Intent(ChooseUserActivity.this, ProfileActivity.class).putExtra("FROM", "LOGIN_FLOW"));
                                // Finishing removes this chooser so back from the profile screen
                                // does not return to it.
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ChooseUserActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached on every non-error response, including a null body or a non-success
                    // code, so the progress dialog is always closed.
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onResponseError() {
                    Utility.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(ChooseUserActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    Utility.dismissProgressDialog();
                }
            }));
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the session of the investor chosen after the mobile and OTP login.
     */
    static void saveSession(Activity activity, JSONObject object, String mobile) throws JSONException {
        // Package-private and static so other classes in this package can store a login result
        // without an instance. Required fields are read with getString, so a missing key throws
        // JSONException to the caller after earlier keys are already written. "-" counts as no
        // value for name and email. For example, an "invname" of "ABC" stores "ABC (Group Head)"
        // as current_selected_user.
        SessionUtil.saveValueForKey(activity, "individualPortfolioView", Boolean.toString(true));

        SessionUtil.saveValueForKey(activity, "investorId", object.getString("invid"));
        SessionUtil.saveValueForKey(activity, "username", object.getString("usr"));
        SessionUtil.saveValueForKey(activity, "password", object.getString("pwd"));
        SessionUtil.saveValueForKey(activity, "kyc_stat", object.getString("kycstat"));

        if (!"-".equalsIgnoreCase(object.getString("invname"))) {
            SessionUtil.saveValueForKey(activity, "investorName", object.getString("invname"));
            SessionUtil.saveValueForKey(activity, "current_selected_user", object.getString("invname") + " (Group Head)");
        }

        if (!"-".equalsIgnoreCase(object.getString("invemail"))) {
            SessionUtil.saveValueForKey(activity, "investorEmail", object.getString("invemail"));
        }


        // A date is kept only when it is not blank after trimming; the untrimmed value is what
        // gets stored.
        if (!TextUtils.isEmpty(object.getString("invdob").trim())) {
            SessionUtil.saveValueForKey(activity, "investorDob", object.getString("invdob"));
        }

        // PAN is read with optString, so a missing key is skipped instead of throwing; blank and
        // "-" values are skipped as well.
        if (!TextUtils.isEmpty(object.optString("invpan", "").trim()) && !object.optString("invpan", "").equalsIgnoreCase("-")) {
            SessionUtil.saveValueForKey(activity, "pan", object.getString("invpan"));
        }

        // The mobile is passed in instead of read from the response, so callers must supply the
        // number used to log in.
        SessionUtil.saveValueForKey(activity, "mobile", mobile);
    }

    /**
     * Every position returns ITEM_VIEW and is bound as a UserViewHolder, so row count equals
     * userArray.length().
     */
    private class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEADER_VIEW = 0;
        private static final int ITEM_VIEW = 1;

        @Override
        public int getItemCount() {
            return userArray.length();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Row layouts follow the same build switch as the screen layout and must both declare
            // the ids UserViewHolder looks up.
            if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
            }else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_user_list, parent, false);
            }

            return new UsersAdapter.UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof UserViewHolder) {
                final UserViewHolder itemHolder = (UserViewHolder) holder;
                try {
                    final JSONObject jsonObject = userArray.getJSONObject(position);
                    itemHolder.userName.setText(jsonObject.getString("invname"));

                    // The tick is set on both branches because recycled holders may still show a
                    // tick from an earlier row.
                    if (selectedRadioIndex == position) {
                        itemHolder.imgTick.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.imgTick.setVisibility(View.GONE);
                    }

                    itemHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rebinding every row after storing the index hides the previous tick,
                            // so only one row appears selected at a time.
                            selectedRadioIndex = position;
                            UsersAdapter.this.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW;
        }

        public class UserViewHolder extends RecyclerView.ViewHolder {
            private TextView userName;
            private RelativeLayout rlMain;
            private ImageView imgTick;

            public UserViewHolder(View itemView) {
                super(itemView);
                userName = itemView.findViewById(R.id.userName);
                rlMain = itemView.findViewById(R.id.rlMain);
                imgTick = itemView.findViewById(R.id.imgTick);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View view) {
                super(view);
            }
        }
    }
}
