/*
 * Hosts the fragment steps of the create-account flow under a toolbar, a group-head header and a
 * step progress bar. onCreate installs CreateClientInvestorDetailsFragment as the first step.
 * Fragments move the progress bar through the two public methods. Back presses go first to the top
 * fragment, which may consume them, and otherwise the fragment beneath is told it is visible again
 * before the normal back handling.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.CreateClientInvestorDetailsFragment;
import com.kofigyan.stateprogressbar.StateProgressBar;

public class CreateClientActivity extends AppCompatActivity {

    private TextView tvGroupHeadName, tvGroupHeadEmail, tvAdvisor;
    private StateProgressBar stateProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI){
            setContentView(R.layout.activity_create_client);
        }else {
            setContentView(R.layout.custom_activity_create_client);
        }


        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle("Create Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        Fragment f = CreateClientInvestorDetailsFragment.newInstance();
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        tvGroupHeadName = findViewById(R.id.tvGroupHeadName);
        tvGroupHeadEmail = findViewById(R.id.tvGroupHeadEmail);
        tvAdvisor = findViewById(R.id.tvAdvisor);

        Utility.setHeader(this, tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);

        stateProgressBar = findViewById(R.id.state_progress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Utility sees every touch first, but the return value still comes from normal dispatch,
        // so views get their events unchanged.
        Utility.dispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            // The last fragment in the manager's list is treated as the visible step.
            Fragment activeFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 1);

            if (activeFragment instanceof IFragmentBackPressedListener) {
                // True means the fragment handled the back press itself, so the activity neither
                // pops nor finishes.
                if (((IFragmentBackPressedListener) activeFragment).backPressed()) {
                    return;
                }

                if (getSupportFragmentManager().getFragments().size() > 1) {
                    // The fragment second from the end is the one that will show once the top one
                    // is popped, so it is told before super pops the back stack.
                    Fragment backNavigatedFragment = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getFragments().size() - 2);

                    if (backNavigatedFragment instanceof IFragmentVisibleListener) {
                        ((IFragmentVisibleListener) backNavigatedFragment).onFragmentVisible();
                    }
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Depends on onCreate having run, since the bar is only looked up there.
     */
    public void setStateProgressBar(StateProgressBar.StateNumber stateNumber){
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    public void showHideState(boolean isVisible){
        if(isVisible){
            stateProgressBar.setVisibility(View.VISIBLE);
        }else{
            stateProgressBar.setVisibility(View.GONE);
        }
    }
}
