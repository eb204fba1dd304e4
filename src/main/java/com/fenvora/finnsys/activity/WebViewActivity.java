/*
 * Shows a web page inside the app with JavaScript enabled, titled from the intent, with the up
 * arrow acting as back.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.finnsys.R;

/**
 * Shows the page named by the "web_view_url" extra under the "activity_title" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("activity_title"));

        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links loading in this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen; back is not routed to the WebView's own page history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
