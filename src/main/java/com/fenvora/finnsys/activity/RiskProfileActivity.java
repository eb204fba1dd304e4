/*
 * Places the risk profile fragment into the calculator layout's container and makes the toolbar's
 * up arrow behave exactly like the back key.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.fragment.RiskProfileCalculatorFragment;

/**
 * Hosts the risk profile questionnaire. Back goes to the fragment first, so it can return from the
 * second step to the first; the fragment finishes this screen when the profile is calculated.
 */
public class RiskProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        // Only on a first start: after recreation the FragmentManager restores the fragment
        // itself, and replacing it here would throw away its restored state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, RiskProfileCalculatorFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so the fragment can consume the up arrow as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // backPressed returning true means the fragment handled the step; otherwise, or when the
        // container holds another kind of fragment, the activity closes normally.
        if (fragment instanceof IFragmentBackPressedListener && ((IFragmentBackPressedListener) fragment).backPressed())
            return;
        super.onBackPressed();
    }
}
