package com.melnenex.gamesapp;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.melnenex.gamesapp.activities.Privacy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void showsPolicyPageAndBackFinishes() {
        ActivityController<Privacy> c = Robolectric.buildActivity(Privacy.class).setup();
        Privacy a = c.get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://app.backend.example/app/privacypolicy", shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.ivprofileback).performClick();
        assertTrue(a.isFinishing());
    }
}
