package com.fenvora.finnsys.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder so the purse compiles alone: the cart part writes the real SelectInvestorActivity,
 * which replaces this file when the parts are merged.
 */
public class SelectInvestorActivity extends AppCompatActivity {
}
