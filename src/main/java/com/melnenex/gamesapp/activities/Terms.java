/*
 * Keeps Privacy's screen and overrides only pageUrl, so its web view loads the terms and
 * conditions page.
 */
package com.melnenex.gamesapp.activities;

/** Privacy's screen, showing the terms and conditions page in place of the privacy policy. */
public class Terms extends Privacy {

    @Override
    protected String pageUrl() {
        return "https://app.backend.example/app/termsandconditions";
    }
}
