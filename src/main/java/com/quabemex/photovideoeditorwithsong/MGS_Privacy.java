/*
 * Shows the bundled privacy policy page from the app's assets in a WebView with zoom controls and
 * JavaScript turned on. Pressing back reopens MGS_MainActivity, which finished itself when it
 * opened this screen.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MGS_Privacy extends AppCompatActivity {
    private WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgs_activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.webView = (WebView) findViewById(R.id.webview);
        WebSettings customWebSettings = this.webView.getSettings();
        customWebSettings.setBuiltInZoomControls(true);
        customWebSettings.setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.loadUrl("file:///android_asset/policy/privacy_policy.html");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The home screen was finished when it opened this one, so it has to be started again
        // here.
        Intent i = new Intent(MGS_Privacy.this, MGS_MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Returning the default result keeps links loading inside this WebView, because a client is
     * set, instead of handing them to another app.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        private WebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
