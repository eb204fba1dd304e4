/*
 * Hosts the goal fragments in one container. onCreate calls firstFragment, which subclasses
 * override, before the menu is built, so showAddIcon is already set when onCreateOptionsMenu reads
 * it. The add item stacks the categories over the current fragment on the back stack.
 * onBackPressed lets the top fragment handle back first, closes the screen when one fragment is
 * left, and otherwise tells the fragment below that it is visible again before popping.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.IFragmentBackPressedListener;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.fragment.CreateGoalFragment;
import com.fenvora.finnsys.fragment.GoalListFragment;

import java.util.List;

/**
 * The investor's targets: the goal list (extra show_goal_list, or when goals exist), else the goal
 * categories; the "add" item, shown when showAddIcon is set, opens the categories over the list.
 */
public class GoalsActivity extends AppCompatActivity {

    /**
     * Controls whether the add item is visible; firstFragment sets it.
     */
    public boolean showAddIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs on recreation too, so showAddIcon is set again, but its fragment is added only on a
        // first start; after recreation the fragment manager restores the earlier fragments.
        Fragment first = firstFragment();
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, first).commit();
    }

    protected Fragment firstFragment() {
        String goalCount = SessionUtil.getValueForKey(this, "goalCount");
        // The list shows when the extra asks for it or when goalCount is set and not 0; "3" gives
        // the list, while an empty value or "0" gives the categories.
        showAddIcon = getIntent().getBooleanExtra("show_goal_list", false)
                || !(TextUtils.isEmpty(goalCount) || "0".equals(goalCount));
        return showAddIcon ? GoalListFragment.newInstance() : CreateGoalFragment.newInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goals, menu);
        menu.findItem(R.id.action_add_goal).setVisible(showAddIcon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_goal:
                // add rather than replace keeps the list underneath, which onBackPressed depends
                // on to show it again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, CreateGoalFragment.newInstance())
                        .addToBackStack(CreateGoalFragment.class.getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** As CalculatorActivity: the top fragment first, a lone one closes, else the one below shows again. */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof IFragmentBackPressedListener && ((IFragmentBackPressedListener) fragment).backPressed())
                return;
            if (fragments.size() == 1) {
                finish();
                return;
            }
            Fragment below = fragments.get(fragments.size() - 2);
            if (below instanceof IFragmentVisibleListener)
                ((IFragmentVisibleListener) below).onFragmentVisible();
        }
        super.onBackPressed();
    }
}
