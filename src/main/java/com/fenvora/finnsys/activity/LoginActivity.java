/*
 * Signs an investor in by mobile number in two steps that share one request method. The first
 * button checks the number, posts it alone, and on success reveals the OTP field. The second
 * button posts the number with the typed OTP. On success it either stores the single matching
 * investor's session and opens the profile, or passes the whole reply to the chooser screen. login
 * checks connectivity, shows the progress dialog, and keeps server refusals (a message specific to
 * each step) apart from transport failures (a generic dialog with the error).
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with the mobile number: the OTP is sent to it, then the number and OTP sign in the one
 * investor it belongs to, or lead to ChooseUserActivity when it belongs to several.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etMobile, etOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.tvAdvisorName)).setText(SessionUtil.getValueForKey(this, "advisor_name"));
        etMobile = findViewById(R.id.etMobile);
        etOtp = findViewById(R.id.etOtp);
        findViewById(R.id.rlGetOtp).setOnClickListener(view -> sendOtp());
        findViewById(R.id.rlProceed).setOnClickListener(view -> verifyOtp());
        // Finishing here means back from username login does not return to this screen.
        findViewById(R.id.tvLoginWithUserName).setOnClickListener(view -> {
            startActivity(new Intent(this, UserLoginActivity.class));
            finish();
        });
    }

    /**
     * Trims the input and removes "+91", so "+91" followed by ten digits becomes those ten digits,
     * which sendOtp accepts.
     */
    private String getMobile() {
        return etMobile.getText().toString().trim().replace("+91", "");
    }

    private void sendOtp() {
        // Only the length is checked; the server reply decides whether the number is known.
        if (getMobile().length() != 10) {
            Toast.makeText(this, "Please enter a valid 10 digit mobile number.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null OTP makes login post the number alone, which is the send-OTP request.
        login(null, reply -> {
            findViewById(R.id.llOtp).setVisibility(View.VISIBLE);
            Toast.makeText(this, "OTP sent to " + getMobile(), Toast.LENGTH_SHORT).show();
        }, "The mobile number you have entered is not registered with your advisor.");
    }

    private void verifyOtp() {
        final String otp = etOtp.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            Toast.makeText(this, "OTP is required.", Toast.LENGTH_SHORT).show();
            return;
        }
        login(otp, reply -> {
            JSONArray results = reply.getJSONArray("results");
            // Exactly one match signs in at once; any other count, zero included, opens the
            // chooser with the raw reply, the number and the OTP.
            if (results.length() == 1) {
                ChooseUserActivity.saveSession(this, results.getJSONObject(0), getMobile());
                startActivity(new Intent(this, ProfileActivity.class).putExtra("FROM", "LOGIN_FLOW"));
                // finishAffinity clears this task's activities, so back from the profile cannot
                // reach the sign-in screens.
                ActivityCompat.finishAffinity(this);
            } else {
                startActivity(new Intent(this, ChooseUserActivity.class).putExtra("userData", reply.toString())
                        .putExtra("phoneNumber", getMobile()).putExtra("otp", otp));
            }
        }, "The OTP you have entered is incorrect. Please enter the correct OTP and try again.");
    }

    /**
     * JSONException thrown here is caught in login's callback and only logged.
     */
    private interface OnLogin {
        void onSuccess(JSONObject reply) throws JSONException;
    }

    /** Posts the mobile (and the OTP when given); code 1 goes to onLogin, code 0 shows refusal. */
    private void login(String otp, final OnLogin onLogin, final String refusal) {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Utility.showProgressDialog(this);
        Map<String, Object> map = new HashMap<>();
        map.put("mob", getMobile());
        if (otp != null) map.put("otp", otp);
        map.put("dtyp", "A");
        map.put("dver", "6.1.38");
        map.put("dbn", 7);
        map.put("did", Utility.getFirebaseToken(this));
        RestClient.callLogin(this, map, new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Utility.dismissProgressDialog();
                // An empty body goes to onFailure with the HTTP status as its message, so the user
                // sees the same dialog as for a network failure.
                if (response.body() == null) {
                    onFailure(call, new Throwable("" + response.code()));
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // Any code other than 1 is a refusal; a missing code or malformed JSON is only
                    // logged, with no dialog.
                    if (reply.getInt("code") == 1) onLogin.onSuccess(reply);
                    else DialogUtil.showDialog(LoginActivity.this, getString(R.string.dialog_title_error), refusal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showDialog(LoginActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        });
    }
}
