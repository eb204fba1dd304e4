/*
 * Shows the investor's name, email and date of birth as read from the session. Nothing on this
 * screen edits or saves them.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.SessionUtil;

/**
 * The investor's profile as the session holds it (the keys SessionUtil.isProfileUpdated checks).
 */
public class EditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvName)).setText(SessionUtil.getValueForKey(this, "investorName"));
        ((TextView) findViewById(R.id.tvEmail)).setText(SessionUtil.getValueForKey(this, "investorEmail"));
        ((TextView) findViewById(R.id.tvDob)).setText(SessionUtil.getValueForKey(this, "investorDob"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen directly instead of going through onBackPressed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
