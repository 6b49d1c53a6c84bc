/*
 * Covers MainActivity's sign-in flow. A new account gets a referral dialog, where a code can be
 * sent, left empty or the dialog cancelled, and each choice leads on to Home. A returning account
 * goes straight to Home with no dialog. A failed or refused sign-in shows its reason in a snackbar
 * and closes the progress dialog, and a blocked account gets the blocked dialog and stays. Names
 * carry System.nanoTime() so that each run signs in accounts the server has not seen, and users()
 * is checked after each flow.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.melnenex.gamesapp.activities.Home;
import com.melnenex.gamesapp.activities.MainActivity;
import com.melnenex.gamesapp.activities.Referral;

import org.junit.Test;

import gameserver.GameServer;

public class SignInTest extends AppFlow {
    @Test
    public void signInRegistersNewUserAndSecondSignInGoesHome() throws Exception {
        // A unique name makes the first sign-in a registration, and the second sign-in with the
        // same name a returning one.
        String name = "asha" + System.nanoTime();
        MainActivity main = startSignIn(name);
        await(() -> referralDialog() != null && users() == 1);
        assertNotEquals(token(), user().getAuthKey()); // stored encrypted; the screens' tests show the token works

        referralDialog().findViewById(R.id.btCustomRegistrationLogin).performClick(); // no code
        assertTrue(started(Home.class));
        assertTrue(main.isFinishing());

        MainActivity again = startSignIn(name);
        // A returning account gets no dialog; MainActivity starts Home and finishes on its own.
        await(() -> again.isFinishing());
        assertTrue(started(Home.class));
        assertNull(referralDialog());
        await(() -> users() == 2);
    }

    @Test
    public void referralDialogSendsTheCodeOrGoesOnWithout() throws Exception {
        signIn("ravi");
        Referral referral = open(Referral.class);
        await(() -> referral.<TextView>findViewById(R.id.tvReferralCount).length() > 0);
        // ravi's code is read from his referral screen so that a new account can enter it below.
        String code = referral.<TextView>findViewById(R.id.tvReferralCode).getText().toString();

        MainActivity main = startSignIn("meena" + System.nanoTime());
        await(() -> referralDialog() != null);
        Dialog dialog = referralDialog();
        EditText field = dialog.findViewById(R.id.etCustomRegistrationReferral);
        // An unknown code must keep MainActivity open with a snackbar, leaving the same dialog
        // available for another try.
        field.setText("nosuchcode");
        dialog.findViewById(R.id.btCustomRegistrationLogin).performClick();
        await(() -> snackbar(main).equals("Invalid referral code"));
        assertFalse(main.isFinishing());
        // The real code, entered upper-cased, is accepted, and sign-in then goes on to Home.
        field.setText(code.toUpperCase());
        dialog.findViewById(R.id.btCustomRegistrationLogin).performClick();
        await(main::isFinishing);
        assertTrue(started(Home.class));

        MainActivity other = startSignIn("john" + System.nanoTime());
        await(() -> referralDialog() != null);
        // Cancel leads on to Home as well, without sending any code.
        referralDialog().findViewById(R.id.btCustomRegistrationCancel).performClick();
        assertTrue(other.isFinishing());
        assertTrue(started(Home.class));
        await(() -> users() == 3);
    }

    @Test
    public void failedSignInSaysWhyAndClosesTheProgressDialog() throws Exception {
        GameServer.setOffline(true);
        try {
            MainActivity offline = startSignIn("offline" + System.nanoTime());
            await(() -> snackbar(offline).equals(offline.getString(R.string.unable_server)));
            // progressDialog is read by reflection; a failure must dismiss it, not leave it
            // showing over the snackbar.
            assertFalse(((Dialog) field(offline, "progressDialog")).isShowing());
        } finally {
            GameServer.setOffline(false);
        }

        // The account to sign in with is given as fields separated by |; this one is refused by
        // verification, so nothing is stored and users() stays 0.
        System.setProperty("gamesapp.account", "noid|noid@example.com|g-noid|"); // no ID token to verify
        MainActivity refused = open(MainActivity.class);
        refused.findViewById(R.id.ivGetStarted).performClick();
        await(() -> snackbar(refused).equals("Google sign-in could not be verified"));
        assertFalse(((Dialog) field(refused, "progressDialog")).isShowing());
        assertEquals(0, users());
    }

    @Test
    public void blockedUserSeesTheBlockedDialog() throws Exception {
        String name = "blocked" + System.nanoTime();
        // The server blocks by address, and the address is the name plus @example.com, matching
        // the account startSignIn uses.
        GameServer.blockUser(name + "@example.com");
        MainActivity main = startSignIn(name);
        await(() -> dialogTexts().contains(main.getString(R.string.blocked)));
        assertTrue(dialogTexts().contains(main.getString(R.string.blocked_messgge)));
        assertFalse(main.isFinishing());
        assertEquals(0, users());
    }
}
