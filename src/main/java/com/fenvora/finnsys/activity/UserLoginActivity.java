/*
 * Signs an investor in with a user name and password. onCreate picks one of two layouts from
 * Config flags, fills the advisor contact fields from SessionUtil, and wires the buttons. Proceed
 * runs login, which first calls isValid to copy both text fields into userName and password, then
 * checks connectivity and posts them with device details through RestClient. A success with a
 * single result stores the investor's details in SessionUtil and opens ProfileActivity as the only
 * activity left in the task. Error code 0, a parse failure or a network failure shows a dialog and
 * leaves this screen open.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginActivity extends AppCompatActivity {

    private TextView tvAdvisorName, tvAddress, tvEmail, tvWebsite, tvMobile;
    /**
     * Written only by isValid and read by login when it builds the request map, so isValid must
     * run before the map is filled.
     */
    private String userName, password;
    private EditText etPassword;
    private ImageView imgCross, imgShow;
    private EditText user_name;
    /**
     * True means the next tap on imgShow shows the password as plain text and sets this to false;
     * false means the next tap masks it again.
     */
    private boolean isPasswordVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either common-UI flag selects the shared layout and any other configuration uses the
        // custom one. Both must define every id looked up below, or findViewById returns null and
        // the later calls throw.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            setContentView(R.layout.activity_user_login);
        else setContentView(R.layout.custom_activity_user_login);

        tvAdvisorName = findViewById(R.id.tvAdvisorName);
        tvAddress = findViewById(R.id.tvAddress);
        tvEmail = findViewById(R.id.tvEmail);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvMobile = findViewById(R.id.tvMobile);
        imgCross = findViewById(R.id.imgCross);
        imgShow = findViewById(R.id.imgShow);
        user_name = findViewById(R.id.user_name);
        etPassword = findViewById(R.id.password);

        // Shows whatever was saved under these session keys before this screen opened.
        tvAdvisorName.setText(SessionUtil.getValueForKey(this, "advisor_name"));
        tvAddress.setText(SessionUtil.getValueForKey(this, "advisor_address"));
        tvEmail.setText(SessionUtil.getValueForKey(this, "advisor_email"));
        tvWebsite.setText(SessionUtil.getValueForKey(this, "advisor_website"));
        tvMobile.setText(SessionUtil.getValueForKey(this, "advisor_mobile"));

        findViewById(R.id.tvPrivacy).setOnClickListener(view -> openPrivacyPolicy());
        findViewById(R.id.rlProceed).setOnClickListener(view -> login());
        // Switching to mobile-number sign-in finishes this screen, so back from LoginActivity does
        // not return here.
        findViewById(R.id.rlContinueWithMobileNumber).setOnClickListener(view -> {

            startActivity(new Intent(this, LoginActivity.class));
            finish();

        });
        findViewById(R.id.imgBack).setOnClickListener(view -> onBackPressed());

        user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the user name has at least one character.
                if (user_name.getText().toString().length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgCross.setOnClickListener(view -> {
            // setText("") also fires onTextChanged with an empty field, which hides the button as
            // well.
            user_name.setText("");
            imgCross.setVisibility(View.GONE);
        });

        imgShow.setOnClickListener(view -> {
            if (isPasswordVisible) {
                // Changing the input type can reset the cursor, so both branches move it back
                // after the last character.
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                etPassword.setSelection(etPassword.getText().toString().length());
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPassword.setSelection(etPassword.getText().toString().length());
            }
            isPasswordVisible = !isPasswordVisible;
        });
        // A caller can pass hide_back_button=true to remove the back arrow; when the extra is
        // absent, the default false keeps it shown.
        if (getIntent() != null && getIntent().getBooleanExtra("hide_back_button", false)) {
            findViewById(R.id.imgBack).setVisibility(View.GONE);
        }
    }

    private void openPrivacyPolicy() {
        // privacy.php is appended with no separator, so a base of ".../api/" gives
        // ".../api/privacy.php". With IS_COMMON, a fixed page replaces it.
        String webUrl = URLConstants.getBaseUrl(this) + "privacy.php";
        if (Config.IS_COMMON) webUrl = "https://advisor-portal.example/app/disclaimer.html";


        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("activity_title", "Privacy Policy");
        intent.putExtra("web_view_url", webUrl);
        startActivity(intent);
    }

    private void login() {
        if (isValid()) {

            // Without a connection nothing is sent and only a short toast appears.
            if (NetworkUtil.isConnectedToInternet(this)) {
                Utility.showProgressDialog(this);
                // The request body holds the entered credentials, fixed device fields, and the
                // Firebase token from Utility under did.
                Map<String, Object> map = new HashMap<>();
                map.put("usr", userName);
                map.put("pwd", password);
                map.put("dtyp", "A");
                map.put("dver", "6.1.38");
                map.put("dbn", 7);
                map.put("did", Utility.getFirebaseToken(this));
                RestClient.callLogin(this, map, new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // The progress dialog closes on every response before the body is
                        // examined, including a null body, which shows nothing further.
                        Utility.dismissProgressDialog();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response.body());
                                // Only code 1 with exactly one entry in results signs in; code 0
                                // means the credentials were rejected.
                                if (jsonObj.getInt("code") == 1) {
                                    if (jsonObj.getJSONArray("results").length() == 1) {
                                        JSONObject resultObject = jsonObj.getJSONArray("results").getJSONObject(0);
                                        // Stored as the string "true" because SessionUtil keeps
                                        // text values.
                                        SessionUtil.saveValueForKey(UserLoginActivity.this, "individualPortfolioView", Boolean.toString(true));
                                        SessionUtil.saveValueForKey(UserLoginActivity.this, "investorId", resultObject.getString("invid"));
                                        SessionUtil.saveValueForKey(UserLoginActivity.this, "username", resultObject.getString("usr"));
                                        // Tags Crashlytics reports with the user name just saved,
                                        // read back from SessionUtil.
                                        FirebaseCrashlytics.getInstance().setCustomKey("userName", SessionUtil.getValueForKey(UserLoginActivity.this, "username"));

                                        SessionUtil.saveValueForKey(UserLoginActivity.this, "password", resultObject.getString("pwd"));
                                        SessionUtil.saveValueForKey(UserLoginActivity.this, "kyc_stat", resultObject.getString("kycstat"));
                                        // A "-" value marks a missing name or email, which is then
                                        // not saved and any earlier session value stays. For
                                        // example, invname "ABC" saves investorName "ABC" and
                                        // current_selected_user "ABC (Group Head)".
                                        if (!"-".equalsIgnoreCase(resultObject.getString("invname"))) {
                                            String investorName = resultObject.getString("invname");
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "investorName", investorName);
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "current_selected_user", investorName + " (Group Head)");
                                        }
                                        if (!"-".equalsIgnoreCase(resultObject.getString("invemail"))) {
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "investorEmail", resultObject.getString("invemail"));
                                        }
                                        // Date of birth and mobile are skipped when blank after
                                        // trimming, but the saved value is untrimmed. The mobile
                                        // has every "+91" removed, so "+91" followed by ten digits
                                        // becomes just the ten digits.
                                        if (!TextUtils.isEmpty(resultObject.getString("invdob").trim())) {
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "investorDob", resultObject.getString("invdob"));
                                        }
                                        if (!TextUtils.isEmpty(resultObject.getString("invmobile").trim())) {
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "mobile", resultObject.getString("invmobile").replace("+91", ""));
                                        }
                                        // invpan may be absent, so the checks use optString with
                                        // an empty default. getString runs only once the key is
                                        // known to hold a value, and a blank or "-" PAN is not
                                        // saved.
                                        if (!TextUtils.isEmpty(resultObject.optString("invpan","").trim())&&!resultObject.optString("invpan","").equalsIgnoreCase("-")) {
                                            SessionUtil.saveValueForKey(UserLoginActivity.this, "pan", resultObject.getString("invpan"));
                                        }

                                        Intent intent = new Intent(UserLoginActivity.this, ProfileActivity.class);
                                        intent.putExtra("FROM", "LOGIN_FLOW");
                                        startActivity(intent);
                                        // finishAffinity closes this activity and every activity
                                        // beneath it in the task, so back from ProfileActivity
                                        // cannot return to login.
                                        ActivityCompat.finishAffinity(UserLoginActivity.this);
                                    }
                                } else if (jsonObj.getInt("code") == 0) {
                                    DialogUtil.showDialog(UserLoginActivity.this, getString(R.string.dialog_title_error), "The User name/password you have entered is incorrect. Please enter the correct User name/password and try again.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showDialog(UserLoginActivity.this, getString(R.string.dialog_title_error), getString(R.string.generic_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                        Utility.dismissProgressDialog();
                        // The Throwable message is appended to the generic text; a null message
                        // prints as "null".
                        DialogUtil.showDialog(UserLoginActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + t.getMessage());
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }

        }

    }

    private boolean isValid() {
        // Re-reads both fields by id and does not trim them, so a user name of only spaces passes
        // the empty check.
        userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
        password = ((EditText) findViewById(R.id.password)).getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "User name is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Password is required.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
