/*
 * Base for the address-proof document screens: a subclass names its document and type and decides
 * what happens after upload, while this class sets the title, ties the progress state to the
 * parent's document choice, supplies a reader that copies the read address into the KYC data, and
 * moves on to the details form.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.common.IAddressKYCListener;
import com.fenvora.finnsys.model.response.ExecuteResponse;

/**
 * A proof of address chosen in AddressKYCFragment: its image, read by the KYC service into the
 * address, then the KYC details form. The choice is hidden while the document is being read.
 */
public abstract class AddressProofFragment extends KYCDocumentFragment {
    private IAddressKYCListener addressKYCListener;

    protected abstract String documentName();

    public void setAddressKYCListener(IAddressKYCListener addressKYCListener) {
        this.addressKYCListener = addressKYCListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A listener set before the view exists wins; otherwise the parent fragment is cast, so it
        // must implement IAddressKYCListener.
        if (addressKYCListener == null) addressKYCListener = (IAddressKYCListener) getParentFragment();
        tvTitle.setText("Proof of address: upload a photo of your " + documentName() + ".");
    }

    @Override
    protected void showProgress(boolean show) {
        super.showProgress(show);
        // The document choice is hidden while progress shows and brought back when it ends.
        addressKYCListener.showHideDropdown(!show);
    }

    /**
     * Copies address, city, state and pincode into the shared KYC data and returns a one-line
     * summary for display.
     */
    protected Reader<ExecuteResponse<ExecuteResponse.Address>> address() {
        return response -> {
            ExecuteResponse.Address address = response.getObject();
            VideoKYCActivity.KYCData kycData = kycData();
            kycData.invAddress = address.getAddress();
            kycData.invCity = address.getCity();
            kycData.invState = address.getState();
            kycData.invPincode = address.getPincode();
            // Keeps only the last four characters and only when uid has at least four; for a
            // twelve-character uid the substring starts at index eight.
            if (address.getUid() != null && address.getUid().length() >= 4)
                kycData.invLast4DigitsOfAadhaar = address.getUid().substring(address.getUid().length() - 4);
            return "Address: " + address.getAddress() + ", " + address.getCity() + ", " + address.getState() + " " + address.getPincode();
        };
    }

    @Override
    protected void proceed() {
        // Once the address is read, the details form is pushed next.
        push(getActivity(), KYCDetailsFragment.newInstance());
    }
}
