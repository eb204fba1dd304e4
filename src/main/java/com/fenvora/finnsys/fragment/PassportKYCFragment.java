package com.fenvora.finnsys.fragment;

import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.model.response.PassportExecuteResponse;

public class PassportKYCFragment extends AddressProofFragment {

    public static PassportKYCFragment newInstance() {
        return new PassportKYCFragment();
    }

    @Override
    protected String documentType() {
        return "passport";
    }

    @Override
    protected String documentName() {
        return "passport";
    }

    @Override
    protected void onUploaded(String url) {
        RestClient.executePassport(token(), request(url), executed((PassportExecuteResponse response) -> address().read(response)));
    }
}
