/*
 * Builds each of the privacy, terms and how-to-play screens, checks the address its web view
 * loaded last, then taps the back image and expects the activity to be finishing. It needs no
 * sign-in, so it runs on its own instead of extending AppFlow.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnenex.gamesapp.activities.HowToPlay;
import com.melnenex.gamesapp.activities.Privacy;
import com.melnenex.gamesapp.activities.Terms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void privacyTermsAndHowToPlayShowTheirPagesAndBackFinishes() {
        assertPage(Privacy.class, "https://app.backend.example/app/privacypolicy");
        assertPage(Terms.class, "https://app.backend.example/app/termsandconditions");
        assertPage(HowToPlay.class, "https://app.backend.example/app/howtoplay");
    }

    private static void assertPage(Class<? extends AppCompatActivity> page, String url) {
        AppCompatActivity a = Robolectric.buildActivity(page).setup().get();
        WebView web = a.findViewById(R.id.webview);
        // Robolectric's WebView does not fetch pages, and its shadow records the requested URL.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.ivprofileback).performClick();
        assertTrue(a.isFinishing());
    }
}
