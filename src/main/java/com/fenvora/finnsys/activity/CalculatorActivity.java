/*
 * Hosts a single CalculatorFragment whose kind comes from the calculator_type extra and sends back
 * presses to the top fragment first. If the top fragment implements IFragmentBackPressedListener
 * and handles the press, nothing else happens. Otherwise the screen closes when that fragment is
 * the only one. If there are more, the fragment below is told it is becoming visible, and then the
 * default back handling runs.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.fragment.CalculatorFragment;

import java.util.List;

public class CalculatorActivity extends AppCompatActivity
{
    /**
     * Stays 1 when the intent has no calculator_type extra.
     */
    private int calculatorType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)
        {
            setContentView(R.layout.activity_calculator);
        }
        else
        {
            setContentView(R.layout.custom_activity_calculator);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        if(getIntent() != null)
        {
            calculatorType = getIntent().getIntExtra("calculator_type", 1);
        }
        // The fragment is built on every creation but committed only on a first launch.
        CalculatorFragment calculatorFragment = CalculatorFragment.newInstance(calculatorType);
        // replace means the container holds only this calculator fragment. A recreated screen
        // keeps the fragments it restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, calculatorFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0)
        {
            // The last entry in the list is treated as the fragment on top.
            Fragment fragment = fragments.get(fragments.size() - 1);
            if(fragment instanceof IFragmentBackPressedListener)
            {
                boolean isHandled = ((IFragmentBackPressedListener) fragment).backPressed();
                if (isHandled)
                {
                    return;
                }
            }

            if (fragments.size() == 1)
            {
                finish();
                return;
            }
            else if(fragments.size() > 1)
            {
                // It is notified before super.onBackPressed removes the top fragment.
                Fragment fragmentBelow = fragments.get(fragments.size() - 2);
                if(fragmentBelow instanceof IFragmentVisibleListener)
                {
                    ((IFragmentVisibleListener) fragmentBelow).onFragmentVisible();
                }
            }
        }
        super.onBackPressed();
    }
}
