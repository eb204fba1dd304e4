package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.model.request.SignatureFormData;
import com.fenvora.finnsys.model.request.UpdateFormRequest;
import com.fenvora.finnsys.model.response.UpdateFormResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signature: its image and the consent to use it, saved as the signature form, then the video.
 */
public class SignatureFragment extends KYCDocumentFragment implements IFragmentVisibleListener {
    private String signatureImageUrl;

    public static SignatureFragment newInstance() {
        return new SignatureFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("Sign on a white paper and upload a photo of your signature.");
        cbConsent.setVisibility(View.VISIBLE);
    }

    @Override
    protected String documentType() {
        return "signature";
    }

    @Override
    protected void onUploaded(String url) {
        showProgress(false);
        signatureImageUrl = url;
        rlProceed.setVisibility(View.VISIBLE);
    }

    @Override
    protected void proceed() {
        SignatureFormData data = new SignatureFormData();
        data.setType("signature");
        data.setSignatureImageUrl(signatureImageUrl);
        data.setConsent(String.valueOf(cbConsent.isChecked()));
        UpdateFormRequest request = new UpdateFormRequest();
        request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
        request.setSave("formData");
        request.setType("signature");
        request.setData(data);
        request.setArn(Config.getArn(getActivity()));
        request.setInvestorId(SessionUtil.getValueForKey(getActivity(), "investorId"));
        showProgress(true);
        RestClient.updateForm(token(), request, new Callback<UpdateFormResponse>() {
            @Override
            public void onResponse(Call<UpdateFormResponse> call, Response<UpdateFormResponse> response) {
                if (getActivity() == null) return;
                showProgress(false);
                if (response.body() != null && !TextUtils.isEmpty(response.body().getObject()))
                    push(getActivity(), VideoKycFragment.newInstance(VideoKycFragment.DocumentState.RECORD));
                else
                    showError(getActivity(), response);
            }

            @Override
            public void onFailure(Call<UpdateFormResponse> call, Throwable t) {
                failed();
            }
        });
    }

    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisible();
    }
}
