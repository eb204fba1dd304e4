/*
 * Runs the captcha step of an onboarding flow hosted by VideoKYCActivity. A captcha is fetched
 * when the view is created and each time reload is tapped, and the image is shown with Picasso.
 * captchaResponse is the state shared between the fetch and verify steps. Proceed sends the typed
 * text with that captcha's id. A non-empty answer list leads to onboardingLogin, which builds its
 * request from stored session values and the two arguments. A successful login stores the returned
 * ids and stacks POIFragment on top.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.request.OnboardingLoginRequest;
import com.fenvora.finnsys.model.response.CaptchaResponse;
import com.fenvora.finnsys.model.response.OnboardingLoginResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptchaFragment extends Fragment implements IFragmentVisibleListener {
    private RelativeLayout rlMain;
    private ProgressBar progressBar;
    private LinearLayout llReload;
    private ImageView imgCaptcha;
    private EditText etCaptcha;
    private RelativeLayout rlProceed;
    /**
     * Null until the first fetch with a body succeeds, and replaced on every later fetch. Its id
     * is what verifyCaptcha sends, so it must belong to the image currently shown.
     */
    private CaptchaResponse captchaResponse;

    /**
     * id is later passed as the first argument of RestClient.onboardingLogin, and userId becomes
     * the request's channel id. Both are read from the arguments only at login time.
     */
    public static CaptchaFragment newInstance(String id, String userId) {
        CaptchaFragment captchaFragment = new CaptchaFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("userId", userId);
        captchaFragment.setArguments(args);
        return captchaFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The custom layout is used only when both Config flags are false.
        if ((!Config.IS_COMMON && !Config.IS_CUSTOM_WITH_COMMON_UI))
            return inflater.inflate(R.layout.custom_fragment_captcha, container, false);
        else
            return inflater.inflate(R.layout.fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        rlMain = getView().findViewById(R.id.rlMain);
        progressBar = getView().findViewById(R.id.progress_bar);
        rlProceed = getView().findViewById(R.id.rlProceed);
        llReload = getView().findViewById(R.id.llReload);
        imgCaptcha = getView().findViewById(R.id.imgCaptcha);
        etCaptcha = getView().findViewById(R.id.etCaptcha);

        // The first captcha is requested as soon as the views are bound, so the image can appear
        // without any tap.
        createCaptcha();

        llReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCaptcha();
            }
        });
        rlProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any captcha has loaded, for example after an offline start or a failed
                // fetch, proceed retries the fetch instead of verifying.
                if (captchaResponse != null) verifyCaptcha();
                else createCaptcha();
            }
        });
    }

    private void createCaptcha() {
        // When offline, only a toast is shown. No request is sent and any earlier captcha stays in
        // place.
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());
            RestClient.createCaptcha(new Callback<CaptchaResponse>() {
                @Override
                public void onResponse(Call<CaptchaResponse> call, Response<CaptchaResponse> response) {
                    // The progress dialog is dismissed before the attachment check, so it closes
                    // even when the fragment has gone.
                    Utility.dismissProgressDialog();
                    // The callback can arrive after the fragment is detached. getActivity() is
                    // then null, and touching views or resources would fail, so all UI work is
                    // skipped.
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            // Retrofit gives a null body for non-2xx replies. In that case nothing
                            // changes and no message appears.
                            captchaResponse = response.body();
                            // The image is loaded only when a URL is present. An empty URL leaves
                            // the old image on screen.
                            if (!TextUtils.isEmpty(captchaResponse.getFileURL())) {
                                Picasso.with(getActivity()).load(captchaResponse.getFileURL()).into(imgCaptcha);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CaptchaResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void verifyCaptcha() {
        // Blank input gets a toast and no request. The text is read twice, once here and once for
        // the call.
        if (!TextUtils.isEmpty(etCaptcha.getText().toString())) {
            if (NetworkUtil.isConnectedToInternet(getActivity())) {
                Utility.showProgressDialog(getActivity());
                RestClient.verifyCaptcha(etCaptcha.getText().toString(), captchaResponse.getId(), new Callback<List<CaptchaResponse>>() {
                    @Override
                    public void onResponse(Call<List<CaptchaResponse>> call, Response<List<CaptchaResponse>> response) {
                        Utility.dismissProgressDialog();
                        if (getActivity() != null) {
                            if (response.body() != null) {
                                // Verification returns a list. An empty list means the text was
                                // wrong: a fresh captcha is fetched, so the failed one is never
                                // retried, and a dialog explains the failure. Any non-empty list
                                // counts as success. A null body only dismisses the progress
                                // dialog.
                                if (response.body().size() == 0) {
                                    createCaptcha();
                                    DialogUtil.showDialog(getActivity(), "", "Captcha Verification Failed. Please try again.");
                                } else {
                                    onboardingLogin();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CaptchaResponse>> call, Throwable t) {
                        Utility.dismissProgressDialog();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Please enter Captcha", Toast.LENGTH_SHORT).show();
        }
    }

    private void onboardingLogin() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.showProgressDialog(getActivity());

            OnboardingLoginRequest onboardingLoginRequest = new OnboardingLoginRequest();
            // Every field except the channel id and the arn comes from session storage under these
            // keys. Missing values are sent as whatever SessionUtil returns for them.
            onboardingLoginRequest.setEmail(SessionUtil.getValueForKey(getActivity(), "investorEmail"));
            onboardingLoginRequest.setUserName(SessionUtil.getValueForKey(getActivity(), "username"));
            onboardingLoginRequest.setPassword(SessionUtil.getValueForKey(getActivity(), "password"));
            onboardingLoginRequest.setName(SessionUtil.getValueForKey(getActivity(), "investorName"));
            onboardingLoginRequest.setChannelId(getArguments().getString("userId"));
            onboardingLoginRequest.setPhone(SessionUtil.getValueForKey(getActivity(), "mobile"));
            onboardingLoginRequest.setArn(Config.getArn(getActivity()));
            onboardingLoginRequest.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));

            RestClient.onboardingLogin(getArguments().getString("id"), onboardingLoginRequest, new Callback<OnboardingLoginResponse>() {
                @Override
                public void onResponse(Call<OnboardingLoginResponse> call, Response<OnboardingLoginResponse> response) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        if (response.body() != null) {
                            OnboardingLoginResponse onboardingLoginResponse = response.body();
                            // Success needs only one of the two ids to be non-empty. Both are
                            // saved anyway, so one of them may be stored as an empty value.
                            if (!TextUtils.isEmpty(onboardingLoginResponse.getId()) || !TextUtils.isEmpty(onboardingLoginResponse.getUserId())) {
                                SessionUtil.saveValueForKey(getActivity(), "authorization_token", onboardingLoginResponse.getId());
                                SessionUtil.saveValueForKey(getActivity(), "merchantId", onboardingLoginResponse.getUserId());

                                POIFragment poiFragment = POIFragment.newInstance();
                                // POIFragment is added on top with add, not replace, so this
                                // fragment stays underneath it, and popping the back stack returns
                                // here. The answer may come after the app went to the
                                // background; the step is then shown when the user returns.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .add(R.id.fragment_container, poiFragment)
                                        .addToBackStack(POIFragment.class.getName())
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                        .commitAllowingStateLoss();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<OnboardingLoginResponse> call, Throwable t) {
                    Utility.dismissProgressDialog();
                    if (getActivity() != null) {
                        // A failure whose message is exactly "502" (case ignored) gets a
                        // profile-details message. For example, a message of "502" shows that
                        // text, while a null message or "timeout" shows the generic error.
                        // TextUtils.isEmpty treats null as empty, so the equalsIgnoreCase call
                        // never sees null.
                        if (!TextUtils.isEmpty(t.getMessage()) && t.getMessage().equalsIgnoreCase("502")) {
                            Toast.makeText(getActivity(), "Your profile details are not correct. Please be accurate and try again.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Casts the host to VideoKYCActivity, so this fragment works only inside that activity; any
     * other host throws ClassCastException. It marks step three on the activity's state progress
     * bar and calls showHideState(false).
     */
    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(false);
    }
}
