package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.model.request.DocumentExecuteRequest;
import com.fenvora.finnsys.model.request.VideoExecuteRequest;
import com.fenvora.finnsys.model.response.GenerateTransactionIdResponse;
import com.fenvora.finnsys.model.response.VideoExecuteResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * The video: a transaction for it, the recorded video uploaded and verified, and its status. Opened
 * with the state of the video, e.g. by a link that carries documentState.
 */
public class VideoKycFragment extends KYCDocumentFragment {
    private String transactionId;

    public enum DocumentState {
        RECORD("Record a short video of yourself holding your PAN card and saying your name."),
        APPROVED("Your video KYC is approved."),
        REJECTED("Your video KYC was rejected. Please complete every step and record the video again.");

        private final String message;

        DocumentState(String message) {
            this.message = message;
        }

        /** The state of that name, or null when there is none. */
        public static DocumentState find(String name) {
            for (DocumentState state : values())
                if (state.name().equals(name)) return state;
            return null;
        }
    }

    public static VideoKycFragment newInstance(DocumentState documentState) {
        VideoKycFragment fragment = new VideoKycFragment();
        Bundle args = new Bundle();
        args.putString("documentState", documentState.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPick.setText("Record video");
        imgDocument.setVisibility(View.GONE);
        show(DocumentState.valueOf(getArguments().getString("documentState")));
    }

    private void show(DocumentState state) {
        tvTitle.setText(state.message);
        llPick.setVisibility(state == DocumentState.APPROVED ? View.GONE : View.VISIBLE);
        if (state == DocumentState.APPROVED) return;
        DocumentExecuteRequest request = new DocumentExecuteRequest();
        request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
        request.setType("videoTransaction");
        showProgress(true);
        RestClient.generateTransactionId(token(), request, executed((GenerateTransactionIdResponse response) -> {
            transactionId = response.getObject().getTransactionId();
            return null;
        }));
    }

    @Override
    protected Intent pickIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Override
    protected String documentType() {
        return "video";
    }

    @Override
    protected void onUploaded(String url) {
        VideoExecuteRequest request = new VideoExecuteRequest();
        request.setMerchantId(SessionUtil.getValueForKey(getActivity(), "merchantId"));
        request.setType("video");
        request.setTransactionId(transactionId);
        request.setVideoUrl(url);
        RestClient.executeVideo(token(), request, executed((VideoExecuteResponse response) -> {
            show(DocumentState.valueOf(response.getObject().getStatus()));
            return null;
        }));
    }

    @Override
    protected void proceed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.THREE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }
}
