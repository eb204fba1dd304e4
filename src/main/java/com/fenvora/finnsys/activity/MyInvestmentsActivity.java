package com.fenvora.finnsys.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PLACEHOLDER so the goal list compiles: the holdings issue writes the real activity (its version
 * replaces this file whole). Here only the goal side: goalId from the goal_id extra.
 */
public class MyInvestmentsActivity extends AppCompatActivity {

    public String goalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goalId = getIntent().getStringExtra("goal_id");
    }
}
