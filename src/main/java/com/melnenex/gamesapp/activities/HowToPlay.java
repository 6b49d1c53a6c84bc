/*
 * Keeps Privacy's screen and overrides only pageUrl, so its web view loads the how-to-play page.
 */
package com.melnenex.gamesapp.activities;

/** Privacy's screen, showing the how-to-play page in place of the privacy policy. */
public class HowToPlay extends Privacy {

    @Override
    protected String pageUrl() {
        return "https://app.backend.example/app/howtoplay";
    }
}
