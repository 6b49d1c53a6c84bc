/*
 * Signs in once, then opens each of two screens twice. Without the bannerad2 preference the banner
 * container must be gone, and with an id stored it must be visible and hold an AdView. Each change
 * to the preference is made before the screen is opened again.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.melnenex.gamesapp.activities.Settings;
import com.melnenex.gamesapp.activities.leaderboard;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

public class AdsTest extends AppFlow {
    @Test
    public void bannerShowsWhenAnIdIsSet() throws Exception {
        signIn("ada");
        for (Class<? extends Activity> screen : Arrays.asList(leaderboard.class, Settings.class)) {
            prefs().edit().remove("bannerad2").apply();
            assertEquals(View.GONE, bannerOf(open(screen)).getVisibility());
            prefs().edit().putString("bannerad2", "fb-12345").apply();
            ViewGroup banner = bannerOf(open(screen));
            assertEquals(View.VISIBLE, banner.getVisibility());
            // The AdView is expected as the container's first child.
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }

    private static ViewGroup bannerOf(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the banner is set up after 500 ms
        return screen.findViewById(R.id.banner_container);
    }
}
