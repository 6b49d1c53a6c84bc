package com.melnenex.gamesapp.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.melnenex.gamesapp.R;

/** Privacy's screen, showing the how-to-play page in place of the privacy policy. */
public class HowToPlay extends Privacy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WebView) findViewById(R.id.webview)).loadUrl("https://app.backend.example/app/howtoplay");
    }
}
