package com.fenvora.finnsys.activity;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.fragment.CreateGoalFragment;

/**
 * The goal categories, opened from the goal pages; a saved goal's list follows in the same screen.
 */
public class GoalCategoriesActivity extends GoalsActivity {

    @Override
    protected Fragment firstFragment() {
        // Set before the menu reads it, so the add item stays hidden over the categories.
        showAddIcon = false;
        return CreateGoalFragment.newInstance();
    }
}
