/*
 * Revokes the signed-in token on the server and then opens, in turn, each screen that makes an
 * authenticated request. Every 401 reply must delete the stored user and start MainActivity in a
 * cleared task. The user is put back into the local database whenever an earlier pass removed it,
 * so each screen starts signed in while the server keeps rejecting the token.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.melnenex.gamesapp.activities.MainActivity;
import com.melnenex.gamesapp.activities.Notifications;
import com.melnenex.gamesapp.activities.Redeem;
import com.melnenex.gamesapp.activities.Referral;
import com.melnenex.gamesapp.activities.Settings;
import com.melnenex.gamesapp.activities.leaderboard;
import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.User;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

public class SignOutTest extends AppFlow {
    @Test
    public void aRequestAnswered401DeletesTheUserAndOpensMainActivity() throws Exception {
        GameServer.revokeToken(signIn("omar"));
        User user = user();
        for (Class<? extends Activity> screen : Arrays.asList(leaderboard.class, Redeem.class, Referral.class, Notifications.class,
                Settings.class)) {
            if (users() == 0) {
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().insert(user);
            }
            // Drops earlier recorded starts so the MainActivity check sees only this screen's
            // redirect.
            shadowOfApp().clearNextStartedActivities();
            Activity a = open(screen);
            // Settings sends its request only on a language change, so the first language is
            // picked to trigger it.
            if (a instanceof Settings) { // its one request: a language change
                tap(a.findViewById(R.id.recyclerView), 1);
                listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
            }
            await(() -> started(MainActivity.class));
            assertEquals(screen.getName(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started().getFlags());
            assertEquals(0, users());
        }
    }
}
