/*
 * Address-proof step of the video KYC flow. A spinner offers three proof types, and each selection
 * swaps the matching child fragment into a container and registers this fragment as that child's
 * listener. The child can then show or hide the selection card through showHideDropdown, and back
 * presses are passed down to it. When shown or resumed, the fragment sets the host
 * VideoKYCActivity's progress bar to step two, so it must be hosted by that activity.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IAddressKYCListener;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.kofigyan.stateprogressbar.StateProgressBar;

public class AddressKYCFragment extends Fragment
        implements IFragmentBackPressedListener, IAddressKYCListener, IFragmentVisibleListener {
    private Spinner spinAddressProof;
    private LinearLayout llSpinAddressProof;
    /**
     * Latest child created from the spinner and the target of backPressed; null until the first
     * selection.
     */
    private Fragment currentFragment;
    private CardView cvSelection;

    public static AddressKYCFragment newInstance() {
        return new AddressKYCFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either config flag selects the shared layout, otherwise the custom one is used; both
        // must contain the ids looked up in init.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_address_kyc, container, false);
        } else {
            return inflater.inflate(R.layout.custom_fragment_address_kyc, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init runs here because it reads views through getView(), which is only set once
        // onCreateView has returned.
        init();
    }

    private void init() {
        llSpinAddressProof = getView().findViewById(R.id.llSpinAddressProof);
        spinAddressProof = getView().findViewById(R.id.spinAddressProof);
        cvSelection = getView().findViewById(R.id.cvSelection);

        // These labels must match the switch cases in the selection listener exactly.
        String[] addressProofs = new String[]{"Aadhar",
                "Driving Licence",
                "Passport"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, addressProofs);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        spinAddressProof.setAdapter(adapter);
        // The spinner also reports its initial selection, so the Aadhar child is shown when the
        // screen first opens.
        spinAddressProof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = spinAddressProof.getSelectedItem().toString();
                switch (selectedItem) {
                    case "Aadhar":
                        currentFragment = AadhaarKYCFragment.newInstance();
                        ((AadhaarKYCFragment) currentFragment).setAddressKYCListener(AddressKYCFragment.this);
                        // Each selection creates a new child and replaces whatever is in the
                        // container, so input entered in the previous proof's fragment is not
                        // kept.
                        getChildFragmentManager()
                                .beginTransaction().replace(R.id.fragment_child_container, currentFragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();
                        break;

                    case "Driving Licence":
                        currentFragment = DLKYCFragment.newInstance();
                        ((DLKYCFragment) currentFragment).setAddressKYCListener(AddressKYCFragment.this);
                        getChildFragmentManager()
                                .beginTransaction().replace(R.id.fragment_child_container, currentFragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();
                        break;


                    case "Passport":
                        currentFragment = PassportKYCFragment.newInstance();
                        ((PassportKYCFragment) currentFragment).setAddressKYCListener(AddressKYCFragment.this);
                        getChildFragmentManager()
                                .beginTransaction().replace(R.id.fragment_child_container, currentFragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commit();
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The empty listener makes the root clickable, so taps on blank areas are consumed here.
        getView().findViewById(R.id.rlMain).setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                   }
                               }
        );
    }

    @Override
    public boolean backPressed() {
        // Returns the child's answer, or false when there is no child or the child does not handle
        // back presses, leaving the host to act.
        if (currentFragment != null) {
            if (currentFragment instanceof IFragmentBackPressedListener) {
                return ((IFragmentBackPressedListener) currentFragment).backPressed();
            }
        }
        return false;
    }

    @Override
    public void showHideDropdown(boolean show) {
        // Called by the active child to hide or restore the proof selection card.
        if (show) {
            cvSelection.setVisibility(View.VISIBLE);
        } else {
            cvSelection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentVisible() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
    }

    /**
     * The progress bar is set on every resume as well as in onFragmentVisible, and the cast fails
     * under any host other than VideoKYCActivity.
     */
    @Override
    public void onResume() {
        ((VideoKYCActivity) getActivity()).setStateProgressBar(StateProgressBar.StateNumber.TWO);
        super.onResume();
    }
}
