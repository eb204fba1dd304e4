/*
 * Aadhaar card as the proof of address: after upload it sends a request built from the image URL
 * to executeAadhaar and, once executed, the shared address reader fills the KYC data from the
 * reply.
 */
package com.fenvora.finnsys.fragment;

import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.model.response.AadhaarExecuteResponse;

public class AadhaarKYCFragment extends AddressProofFragment {

    public static AadhaarKYCFragment newInstance() {
        return new AadhaarKYCFragment();
    }

    @Override
    protected String documentType() {
        return "aadhaar";
    }

    @Override
    protected String documentName() {
        return "Aadhaar card";
    }

    @Override
    protected void onUploaded(String url) {
        RestClient.executeAadhaar(token(), request(url), executed((AadhaarExecuteResponse response) -> address().read(response)));
    }
}
