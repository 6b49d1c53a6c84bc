/*
 * Shows a web page in a WebView under a back image that closes the screen; the address comes from
 * pageUrl, which is protected so a subclass can supply another page.
 */
package com.melnenex.gamesapp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnenex.gamesapp.R;

public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ImageView iv = findViewById(R.id.ivprofileback);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webview);
        // Renders the WebView in a hardware layer and draws its scrollbars inside the content
        // area.
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Called after the settings above so that they apply to this load.
        webView.loadUrl(pageUrl());
    }

    // The page this screen shows; Terms and HowToPlay show theirs beside it on the same host.
    protected String pageUrl() {
        return "https://app.backend.example/app/privacypolicy";
    }
}
