/*
 * Fills a read-only detail screen from intent extras: name, asset and scheme type, NAV with its
 * date, the change, the risk in its colour and the fund house logo. Only the logo is fetched, by
 * Picasso.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Utility;
import com.squareup.picasso.Picasso;

/**
 * The details of a scheme as master.scheme.php gave them to the holdings list (all extras are Strings).
 */
public class SchemeDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scheme Details");

        // change shows a dash when missing, empty or the literal text null, so an absent value
        // never prints as that word.
        String change = getIntent().getStringExtra("change");
        ((TextView) findViewById(R.id.tvSchemeName)).setText(getIntent().getStringExtra("schemeName"));
        ((TextView) findViewById(R.id.tvAssetType)).setText(getIntent().getStringExtra("assetType"));
        ((TextView) findViewById(R.id.tvSchemeType)).setText(getIntent().getStringExtra("schemeType"));
        ((TextView) findViewById(R.id.tvNav)).setText("₹" + getIntent().getStringExtra("nav") + " on " + getIntent().getStringExtra("navDate"));
        ((TextView) findViewById(R.id.tvChange)).setText(TextUtils.isEmpty(change) || "null".equals(change) ? "-" : change);
        TextView risk = findViewById(R.id.tvRisk);
        risk.setText(getIntent().getStringExtra("riskName"));
        // getRiskColor falls back to the moderate colour for a null or unrecognised risk name.
        risk.setTextColor(Utility.getRiskColor(this, getIntent().getStringExtra("riskName")));
        // Picasso loads the image asynchronously into imgBank from a URL built with amcId.
        Picasso.with(this).load(Utility.getImageUrl(getIntent().getStringExtra("amcId"))).into((ImageView) findViewById(R.id.imgBank));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
