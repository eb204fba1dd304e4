/*
 * Start screen of video KYC. Start checks the network, then signs in with the channel username and
 * password held in string resources. On success it pushes CaptchaFragment with the reply's id and
 * userId through KYCDocumentFragment.push; a refused reply shows the error body's message. While
 * the call runs, the Start button is swapped for a spinner, and it is restored on every reply
 * unless the fragment has been detached. The host's step indicator is set through
 * showHideState(false).
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.model.request.ChannelLoginRequest;
import com.fenvora.finnsys.model.response.ChannelLoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The start of video KYC: what it takes, and Start, which signs the app's channel in to the KYC
 * service and opens the captcha with the channel's id.
 */
public class KYCHomeFragment extends Fragment implements IFragmentVisibleListener {
    /**
     * Both views are bound in onViewCreated, and each reply toggles them back.
     */
    private View rlProceed;
    private ProgressBar progressBar;

    public static KYCHomeFragment newInstance() {
        return new KYCHomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            return inflater.inflate(R.layout.fragment_kyc_home, container, false);
        else
            return inflater.inflate(R.layout.custom_fragment_kyc_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlProceed = view.findViewById(R.id.rlProceed);
        progressBar = view.findViewById(R.id.progress_bar);
        rlProceed.setOnClickListener(v -> channelLogin());
        // Applies the visible-state setup as soon as the view exists, not only when the activity
        // reports visibility.
        onFragmentVisible();
    }

    private void channelLogin() {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            return;
        }
        ChannelLoginRequest request = new ChannelLoginRequest();
        request.setUsername(getString(R.string.kyc_channel_username));
        request.setPassword(getString(R.string.kyc_channel_password));
        // Hiding Start while the call runs prevents a second sign-in from being sent.
        rlProceed.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RestClient.channelLogin(request, new Callback<ChannelLoginResponse>() {
            @Override
            public void onResponse(Call<ChannelLoginResponse> call, Response<ChannelLoginResponse> response) {
                // The reply may arrive after the fragment has left its activity; then nothing is
                // touched.
                if (getActivity() == null) return;
                rlProceed.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null)
                    KYCDocumentFragment.push(getActivity(), CaptchaFragment.newInstance(response.body().getId(), response.body().getUserId()));
                else
                    KYCDocumentFragment.showError(getActivity(), response);
            }

            @Override
            public void onFailure(Call<ChannelLoginResponse> call, Throwable t) {
                if (getActivity() == null) return;
                rlProceed.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Transport failures show only the generic error, after restoring the Start
                // button.
                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).showHideState(false);
    }
}
