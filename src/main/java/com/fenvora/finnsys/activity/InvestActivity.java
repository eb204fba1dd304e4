package com.fenvora.finnsys.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.common.Utility;

/**
 * The advisor's way to pick new products for the cart: the home's invest section.
 */
public class InvestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no screen of its own: it hands over to the home, opened on its invest section.
        Utility.goToHome(this, "home_invest");
    }
}
