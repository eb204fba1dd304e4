/*
 * Chooses the entry screen: with a signed-in session it opens ProfileActivity and closes at once,
 * before any layout is set. Otherwise the user types an ARN, and findAdvisor checks that it is
 * present and that the device is online. It then looks the ARN up with callWrapper and passes the
 * raw reply body to ConfirmARNActivity as the json extra.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start: a signed-in investor goes straight home; anyone else names the advisor by ARN and
 * confirms it on ConfirmARNActivity, which returns here when it is not theirs.
 */
public class EnterArnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionUtil.isUserLoggedIn(this)) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            // The return stops the rest of onCreate from setting a layout on a screen that is
            // finishing.
            return;
        }
        setContentView(R.layout.activity_enter_arn);
        findViewById(R.id.rlProceed).setOnClickListener(view -> findAdvisor());
    }

    private void findAdvisor() {
        String arn = ((EditText) findViewById(R.id.etArn)).getText().toString().trim();
        if (TextUtils.isEmpty(arn)) {
            Toast.makeText(this, "ARN is required.", Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        } else {
            Utility.showProgressDialog(this);
            RestClient.callWrapper(arn, new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    Utility.dismissProgressDialog();
                    // This screen is not finished here, so ConfirmARNActivity can return to it.
                    if (response.body() != null)
                        startActivity(new Intent(EnterArnActivity.this, ConfirmARNActivity.class).putExtra("json", response.body()));
                    else
                        onFailure(call, new Throwable("" + response.code()));
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    Utility.dismissProgressDialog();
                    DialogUtil.showDialog(EnterArnActivity.this, getString(R.string.dialog_title_error), getString(R.string.error_generic_with_error_code) + t.getMessage());
                }
            });
        }
    }
}
