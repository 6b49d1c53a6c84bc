/*
 * Tests the referral screen against the game server. After a sign-in, the screen loads the user's
 * referral count and code, copies the code to the clipboard when it is tapped, and shares a text
 * that holds a short link. openReferral fills the shared fields referral and code, which share and
 * both tests then use, so it has to run first. The second test seeds the stored link and its
 * timestamp in preferences. It shows that the link is reused while it is under 10000 seconds old
 * and replaced once it reaches that age.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.TextView;

import com.melnenex.gamesapp.activities.Referral;

import org.junit.Test;

import gameserver.GameServer;

public class ReferralTest extends AppFlow {
    private Referral referral;
    private String code;

    private void openReferral() throws Exception {
        signIn("sara");
        referral = open(Referral.class);
        // The count text fills in only once the server's reply has been applied, so the code is
        // read after this wait rather than before.
        await(() -> referral.<TextView>findViewById(R.id.tvReferralCount).length() > 0);
        code = referral.<TextView>findViewById(R.id.tvReferralCode).getText().toString();
    }

    /** Taps share and returns the text shared. */
    private String share() throws Exception {
        // Clears earlier recorded starts so started() sees only the intent this click launches;
        // otherwise an earlier share's intent would end the wait at once.
        shadowOfApp().clearNextStartedActivities();
        referral.findViewById(R.id.btReferralShare).performClick();
        await(() -> started() != null);
        assertEquals(Intent.ACTION_SEND, started().getAction());
        return started().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void referralShowsDetailsCopiesTheCodeAndSharesALink() throws Exception {
        openReferral();
        // A newly opened account has referred nobody, so the line is the label, a space and 0.
        assertEquals(referral.getString(R.string.users_referred) + " 0",
                referral.<TextView>findViewById(R.id.tvReferralCount).getText().toString());
        // The explanation text is built from three strings, with the two reward amounts 20 and 10
        // between them.
        assertEquals(referral.getString(R.string.referral1) + " 20 " + referral.getString(R.string.referral2) + " 10 "
                + referral.getString(R.string.referral3), referral.<TextView>findViewById(R.id.tvReferralText).getText().toString());

        referral.findViewById(R.id.tvReferralCode).performClick();
        ClipboardManager clipboard = referral.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String text = share();
        // The share stores the link it used under referral_link, so the test reads it back to
        // match it against the shared text.
        String link = prefs().getString("referral_link", "");
        assertTrue(link, link.startsWith("https://links.backend.example/"));
        // The shared text must hold the link with a space on each side, the code between
        // asterisks, and the reward 10.
        assertTrue(text, text.contains(" " + link + " ") && text.contains("*" + code + "*") && text.contains(" 10 "));

        // With the server offline, opening the screen again must show unable_server; the finally
        // puts the server back online for later tests even if the wait fails.
        GameServer.setOffline(true);
        try {
            Referral offline = open(Referral.class);
            await(() -> snackbar(offline).equals(offline.getString(R.string.unable_server)));
        } finally {
            GameServer.setOffline(false);
        }
    }

    @Test
    public void referralLinkIsReusedFor10000Seconds() throws Exception {
        openReferral();
        long now = System.currentTimeMillis() / 1000;
        // referral_time is in seconds since the epoch, so now − 9990 makes the link 9990 seconds
        // old, under the limit; share must reuse it and leave the timestamp unchanged.
        prefs().edit().putString("referral_link", "https://links.backend.example/old").putLong("referral_time", now - 9990).apply();
        assertTrue(share().contains(" https://links.backend.example/old "));
        assertEquals(now - 9990, prefs().getLong("referral_time", 0));

        // At exactly 10000 seconds old the link counts as expired, so share must fetch a new link,
        // store it and set referral_time to at least now.
        prefs().edit().putLong("referral_time", now - 10000).apply();
        String fresh = share();
        assertNotEquals("https://links.backend.example/old", prefs().getString("referral_link", ""));
        assertTrue(fresh.contains(" " + prefs().getString("referral_link", "") + " "));
        assertTrue(prefs().getLong("referral_time", 0) >= now);
    }
}
