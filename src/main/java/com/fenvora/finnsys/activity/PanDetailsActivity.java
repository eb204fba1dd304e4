package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.SessionUtil;

/**
 * Shown from the cart when the advisor has no transaction gateway for the investor yet: the PAN
 * the account will be opened for, and what to do.
 */
public class PanDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_details);
        getSupportActionBar().setTitle("PAN Details");
        ((TextView) findViewById(R.id.tvPan)).setText("PAN: " + SessionUtil.getValueForKey(this, "pan"));
        // Close only finishes this screen, so the user lands back on the cart that opened it; the
        // PAN label is filled once, when the screen is created.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
