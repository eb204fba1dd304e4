/*
 * Plugs the driving-licence type and display name into the shared document upload flow. Once the
 * file is stored, it calls executeDL with the stored URL and turns the DLExecuteResponse into the
 * shown text through address().read.
 */
package com.fenvora.finnsys.fragment;

import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.model.response.DLExecuteResponse;

public class DLKYCFragment extends AddressProofFragment {

    public static DLKYCFragment newInstance() {
        return new DLKYCFragment();
    }

    @Override
    protected String documentType() {
        return "drivingLicence";
    }

    @Override
    protected String documentName() {
        return "driving licence";
    }

    @Override
    protected void onUploaded(String url) {
        RestClient.executeDL(token(), request(url), executed((DLExecuteResponse response) -> address().read(response)));
    }
}
