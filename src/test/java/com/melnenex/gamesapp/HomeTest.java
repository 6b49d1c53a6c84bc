/*
 * Signs in, opens Home, and taps its six buttons in turn, checking each time that the started
 * intent names the matching activity class. Every screen except the first is then built from that
 * same intent and must reach RESUMED after a second of looper time.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.melnenex.gamesapp.activities.Home;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppFlow {
    @Test
    public void homeOpensEachScreen() throws Exception {
        signIn("hana");
        Home home = open(Home.class);
        int[] buttons = {R.id.btPlay, R.id.btLeaderboard, R.id.btRedeem, R.id.btReferral, R.id.btNotifications, R.id.btSettings};
        String[] screens = {"SollaZa", "leaderboard", "Redeem", "Referral", "Notifications", "Settings"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the intent its own tap started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals("com.melnenex.gamesapp.activities." + screens[i], started.getComponent().getClassName());
            if (i > 0) { // SollaZa runs on the libGDX backend: the game's tests start it
                // Building from the started intent gives the screen exactly what Home sent. The
                // idle second that follows lets the screen's delayed work run before the state is
                // checked.
                AppCompatActivity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(AppCompatActivity.class), started).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
            }
        }
    }
}
