package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.model.response.ExecutePOIResponse;
import com.kofigyan.stateprogressbar.StateProgressBar;

/**
 * Proof of identity: the PAN card's image, read by the KYC service into the name, father's name,
 * PAN and date of birth the later steps send.
 */
public class POIFragment extends KYCDocumentFragment implements IFragmentVisibleListener {

    public static POIFragment newInstance() {
        return new POIFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText("Proof of identity: upload a photo of your PAN card.");
    }

    @Override
    protected String documentType() {
        return "pan";
    }

    @Override
    protected void onUploaded(String url) {
        RestClient.executePOI(token(), request(url), executed((ExecutePOIResponse response) -> {
            ExecutePOIResponse.Result pan = response.getObject();
            VideoKYCActivity.KYCData kycData = kycData();
            kycData.invName = pan.getName();
            kycData.invFathersName = pan.getFatherName();
            kycData.invPan = pan.getPanNumber();
            kycData.invDob = pan.getDob();
            return "Name: " + pan.getName() + "\nFather's name: " + pan.getFatherName() + "\nPAN: " + pan.getPanNumber() + "\nDate of birth: " + pan.getDob();
        }));
    }

    @Override
    protected void proceed() {
        push(getActivity(), AddressKYCFragment.newInstance());
    }

    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.ONE);
        ((VideoKYCActivity) getActivity()).showHideState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentVisible();
    }
}
