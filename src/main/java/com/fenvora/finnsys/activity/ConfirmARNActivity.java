/*
 * Shows the distributor details returned by an ARN lookup and lets the user accept them or go
 * back. onCreate parses the "json" intent extra. Code 1 fills the card, loads a logo and wires
 * proceed. Proceed saves the company and advisor values to the session, sets two feature flags and
 * restarts the task at UserLoginActivity. Any other code turns the card into a not-found message.
 * Both cases share the underlined link that closes this screen. A parse failure shows an error and
 * closes the screen.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is shown to users who have entered ARN and we fetched company details from ARN number
 */
public class ConfirmARNActivity extends AppCompatActivity {

    private TextView tvAdvisorName, tvAdvisorAddress, tvAdvisorEmail, tvAdvisorWebsite, tvAdvisorMobile, tvName, tvNotYourAdvisor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_arn);

        tvAdvisorName = findViewById(R.id.company_name);
        tvAdvisorAddress = findViewById(R.id.company_address);
        tvAdvisorEmail = findViewById(R.id.email_id);
        tvAdvisorWebsite = findViewById(R.id.website);
        tvAdvisorMobile = findViewById(R.id.mobile_num);
        tvName = findViewById(R.id.name);
        tvNotYourAdvisor = findViewById(R.id.tvNotYourAdvisor);

        try {
            // Every getString below throws when its key is missing, so a lookup result without any
            // required field lands in the catch and closes the screen.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("json"));

            if (jsonObject.getInt("code") == 1) {
                // Only the first entry of "result" is shown, even if the lookup returned more than
                // one.
                JSONObject results = jsonObject.getJSONArray("result").getJSONObject(0);

                final String companyWebsite = results.getString("url");
                final String logoURL = results.getString("logo_url");
                final String companyName = results.getString("Company");
                final String arn = results.getString("ARN_no");

                tvAdvisorName.setText(companyName);
                tvAdvisorAddress.setText(Utility.formatAdvisorAddress(results));
                tvAdvisorMobile.setText(results.getString("mob"));
                tvAdvisorEmail.setText(results.getString("email"));

                ImageView logoImageView = findViewById(R.id.imgAdvisorLogo);

                // On a load failure the placeholder image and tick hidden below are shown again,
                // so the user never sees an empty logo slot.
                Callback picassoCallback = new Callback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.imgAdvisorLogo).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        findViewById(R.id.imgUser).setVisibility(View.VISIBLE);
                        findViewById(R.id.imgTick).setVisibility(View.VISIBLE);
                    }
                };


                // "imageUrl" wins over "logo_url"; if both are empty Picasso is not called and the
                // placeholder views keep their layout visibility.
                if (!TextUtils.isEmpty(results.optString("imageUrl"))) {
                    findViewById(R.id.imgUser).setVisibility(View.GONE);
                    Picasso.with(this).load(results.optString("imageUrl")).into(logoImageView, picassoCallback);
                    findViewById(R.id.imgTick).setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(results.optString("logo_url"))) {
                    findViewById(R.id.imgUser).setVisibility(View.GONE);
                    Picasso.with(this).load(results.optString("logo_url")).into(logoImageView, picassoCallback);
                    findViewById(R.id.imgTick).setVisibility(View.GONE);
                }

                // An empty contact hides the whole name row instead of showing a blank label.
                if (TextUtils.isEmpty(results.getString("contact"))) {
                    findViewById(R.id.llName).setVisibility(View.GONE);
                } else {
                    tvName.setText(results.getString("contact"));
                }

                tvAdvisorWebsite.setText(companyWebsite);

                //proceed with this ARN button action
                findViewById(R.id.rlProceed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "COMPANY_WEBSITE", companyWebsite);
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "LOGO_URL", logoURL);
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "COMPANY_NAME", companyName);
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "arn", arn);
                        // These advisor_* values are read back as the header of
                        // ChooseUserActivity, so they are taken from the views exactly as shown
                        // here, including the formatted address.
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "advisor_name", tvAdvisorName.getText().toString());
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "advisor_address", tvAdvisorAddress.getText().toString());
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "advisor_email", tvAdvisorEmail.getText().toString());
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "advisor_website", tvAdvisorWebsite.getText().toString());
                        SessionUtil.saveValueForKey(ConfirmARNActivity.this, "advisor_mobile", tvAdvisorMobile.getText().toString());

                        // Anything other than the string "1", including a missing key, turns the
                        // flag off.
                        if ("1".equals(results.optString("V_KYC_FC"))) {
                            SessionUtil.saveValueForKey(ConfirmARNActivity.this, "is_video_kyc_applicable", "true");
                        } else {
                            SessionUtil.saveValueForKey(ConfirmARNActivity.this, "is_video_kyc_applicable", "false");
                        }

                        // The URL is stored only when the GMZOP_FC flag is on, so an older URL
                        // stays in the session when it is off.
                        if ("1".equals(results.optString("GMZOP_FC"))) {
                            SessionUtil.saveValueForKey(ConfirmARNActivity.this, "gamezop_enabled", "true");
                            SessionUtil.saveValueForKey(ConfirmARNActivity.this, "gamezop_url", results.optString("GMZOP_FC_URL"));
                        } else {
                            SessionUtil.saveValueForKey(ConfirmARNActivity.this, "gamezop_enabled", "false");
                        }

                        startActivity(new Intent(ConfirmARNActivity.this, UserLoginActivity.class));
                        // Clearing the task after starting login means back from the login screen
                        // cannot return to the ARN steps.
                        ActivityCompat.finishAffinity(ConfirmARNActivity.this);
                    }
                });
            } else {
                findViewById(R.id.cvNotFound).setVisibility(View.VISIBLE);
                findViewById(R.id.clDetails).setVisibility(View.GONE);
                findViewById(R.id.imgUser).setVisibility(View.GONE);
                findViewById(R.id.imgTick).setVisibility(View.GONE);
                findViewById(R.id.rlProceed).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.tvNotYourAdvisor)).setText("Try again with different details");
                ((TextView) findViewById(R.id.tvFound)).setText("No Distributor Found");
                ((TextView) findViewById(R.id.tvInfo)).setText("OOPS! We did not find any Financial Distributor with the given details in our system. Please change the Distributor details & try again.");
            }

            SpannableString underlinedText = new SpannableString(tvNotYourAdvisor.getText().toString());
            // The span runs from 0 to the full text length, so the whole link is underlined
            // whatever text it now holds.
            underlinedText.setSpan(new UnderlineSpan(), 0, tvNotYourAdvisor.getText().toString().length(), 0);
            tvNotYourAdvisor.setText(underlinedText);
            //go to ask for details again action
            tvNotYourAdvisor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing returns to whichever screen started this one, where the user can
                    // enter the details again.
                    finish();
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
            // Any parse failure reports a generic error and closes the screen, since nothing can
            // be shown.
            Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
