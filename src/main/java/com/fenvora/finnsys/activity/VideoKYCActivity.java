/*
 * Hosts the video KYC flow in one fragment container, with a toolbar whose up arrow acts as back
 * and a step progress bar that fragments drive through setStateProgressBar and showHideState. A
 * deep link whose documentState query parameter is recognised by DocumentState.find opens
 * VideoKycFragment at that state; any other first launch opens KYCHomeFragment. Fragments share
 * collected answers through the public kycData object and the static KYC_STATUS and
 * userPhotoImageURL fields. Back presses go to the top fragment first, and the fragment beneath is
 * told it is visible again.
 */
package com.fenvora.finnsys.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.KYCHomeFragment;
import com.fenvora.finnsys.fragment.VideoKycFragment;
import com.kofigyan.stateprogressbar.StateProgressBar;

public class VideoKYCActivity extends AppCompatActivity {
    /**
     * Day/month/four-digit-year pattern, public and static so any class can read it.
     */
    public static String dateFormat = "dd/MM/yyyy";
    private StateProgressBar stateProgressBar;
    public KYCData kycData;
    /**
     * Static, so this value and userPhotoImageURL outlive any single activity instance and last
     * for the whole process.
     */
    public static String KYC_STATUS = "";
    public static String userPhotoImageURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
            setContentView(R.layout.activity_video_kyc);
        else
            setContentView(R.layout.custom_activity_video_kyc);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Video KYC");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        Uri deeplinkUri = getIntent().getData();
        // Fragments are added only when savedInstanceState is null, because after recreation the
        // FragmentManager restores the existing ones and adding again would duplicate them. The
        // deep-link fragment goes on the back stack, while the home fragment replaces the
        // container without one.
        if (savedInstanceState == null && deeplinkUri != null && VideoKycFragment.DocumentState.find(deeplinkUri.getQueryParameter("documentState")) != null) {
            Fragment videoKycFragment = VideoKycFragment.newInstance(VideoKycFragment.DocumentState.find(deeplinkUri.getQueryParameter("documentState")));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, videoKycFragment)
                    .addToBackStack(VideoKycFragment.class.getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } else if (savedInstanceState == null) {
            Fragment homeFragment = KYCHomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, homeFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
        stateProgressBar = findViewById(R.id.state_progress);
        // commit is asynchronous, so kycData is assigned before the committed fragment is created
        // and can reach it.
        kycData = new KYCData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Utility first; normal dispatch then decides the return value.
        Utility.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The last entry in getFragments is treated as the fragment on screen.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            Fragment currentVisibleFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);
            if (currentVisibleFragment instanceof IFragmentBackPressedListener) {
                // A true return means the fragment handled back itself, so the activity neither
                // notifies nor pops.
                if (((IFragmentBackPressedListener) currentVisibleFragment).backPressed()) return;
                if (getSupportFragmentManager().getFragments().size() > 1) {
                    // Otherwise the fragment beneath is told it is becoming visible before
                    // super.onBackPressed pops the stack or finishes the activity.
                    Fragment fragmentToCall = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 2);
                    if (fragmentToCall instanceof IFragmentVisibleListener)
                        ((IFragmentVisibleListener) fragmentToCall).onFragmentVisible();
                }
            }
        }
        super.onBackPressed();
    }

    public void setStateProgressBar(StateProgressBar.StateNumber stateNumber) {
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    public void showHideState(boolean show) {
        if (show) {
            stateProgressBar.setVisibility(View.VISIBLE);
        } else {
            stateProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to its activity; every field
     * starts null until a fragment holding kycData fills it.
     */
    public class KYCData {
        public String invPan, invName, invDob, invFathersName, invState, invGender, invIncome, invAddress, invBirthPlace, invCity, invPincode, invLast4DigitsOfAadhaar;
    }
}
