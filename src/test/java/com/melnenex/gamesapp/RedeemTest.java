/*
 * Covers the redeem screen end to end against GameServer. It checks the method tabs and the
 * history and payout panes with no details loaded, a valid request that empties the balance and
 * shows in history, and each refusal: a balance below a method's minimum, or a phone number that
 * is missing or not ten digits. Each test signs in a new user, waits for server answers, and
 * confirms dialogs with the positive button.
 */
package com.melnenex.gamesapp;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnenex.gamesapp.activities.Redeem;

import org.junit.Test;

import gameserver.GameServer;

public class RedeemTest extends AppFlow {
    @Test
    public void methodChoiceTabsAndSubmitBeforeDetails() throws Exception {
        // signIn returns the e-mail, which revokeToken takes, so the token is refused before the
        // screen ever opens.
        GameServer.revokeToken(signIn("ravi")); // its details request is refused (401): none come
        Redeem r = open(Redeem.class);
        EditText phone = r.findViewById(R.id.etRedeemUpi);
        TextView description = r.findViewById(R.id.tvRedeemDesc);
        int[] methods = {R.id.llPaytm, R.id.llUpi, R.id.llPaypal};

        // llPaytm shows the phone field with its hint and hides the description. llUpi and
        // llPaypal do the reverse, each with its own description.
        r.findViewById(R.id.llPaytm).performClick();
        assertEquals(r.getString(R.string.redeem_hint_paytm), phone.getHint().toString());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(View.GONE, description.getVisibility());
        // Exactly one method is highlighted: the chosen index has the highlighted background and
        // the others have the plain one.
        assertHighlighted(r, methods, 0);

        r.findViewById(R.id.llUpi).performClick();
        assertEquals(r.getString(R.string.upi_desc), description.getText().toString());
        assertEquals(View.GONE, phone.getVisibility());
        assertHighlighted(r, methods, 1);

        r.findViewById(R.id.llPaypal).performClick();
        assertEquals(r.getString(R.string.paypal_desc), description.getText().toString());
        assertHighlighted(r, methods, 2);

        // History and payout are two panes switched by their buttons, with one visible and the
        // other gone.
        r.findViewById(R.id.btHistory).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.rvHistory).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.llPayout).getVisibility());
        r.findViewById(R.id.btPayout).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.llPayout).getVisibility());

        // Submitting while the details are still missing gives the pleasewait snackbar rather than
        // a validation message.
        r.findViewById(R.id.btRedeemSubmit).performClick();
        await(() -> snackbar(r).equals(r.getString(R.string.pleasewait)));
    }

    @Test
    public void redeemShowsDetailsAndAValidRequestSucceedsIntoHistory() throws Exception {
        signIn("priya");
        Redeem r = open(Redeem.class);
        TextView cash = r.findViewById(R.id.tvRedeemcash);
        // A new user's balance shows as ₹ 60, and each method's label carries its minimum.
        await(() -> cash.getText().toString().equals("₹ 60"));
        assertEquals("Paytm (minimum ₹50)", text(r, R.id.tvPaytmMin));
        assertEquals("UPI (minimum ₹100)", text(r, R.id.tvUpiMin));
        assertEquals("PayPal (minimum ₹200)", text(r, R.id.tvPaypalMin));

        r.findViewById(R.id.llPaytm).performClick();
        // A ten-digit number passes the phone check that the third test fails with nine digits.
        r.<EditText>findViewById(R.id.etRedeemUpi).setText("9876543210");
        r.findViewById(R.id.btRedeemSubmit).performClick();
        assertTrue(dialogTexts().contains(r.getString(R.string.sure_redeem)));
        // Submitting first asks for confirmation, and only the positive button sends the request.
        press(BUTTON_POSITIVE);
        await(() -> dialogTexts().contains(r.getString(R.string.redeem_success)));
        // After success the full 60 has been redeemed, so the balance shows ₹ 0.
        assertEquals("₹ 0", cash.getText().toString());

        // The history row gives the method, the amount and the Pending status, on separate lines
        // as texts joins them.
        String row = "Your Paytm redeem request for ₹ 60 has been updated.\nStatus: Pending\n";
        r.findViewById(R.id.btHistory).performClick();
        await(() -> texts(r.findViewById(R.id.rvHistory)).contains(row));
    }

    @Test
    public void redeemRefusesBelowTheMinimumAndPaytmNumbersNotOfTenDigits() throws Exception {
        String email = signIn("kiran");
        Redeem r = open(Redeem.class);
        await(() -> text(r, R.id.tvRedeemcash).equals("₹ 60"));
        r.findViewById(R.id.btRedeemSubmit).performClick();
        // With no method chosen, submitting shows the select_payment_type snackbar instead of a
        // dialog.
        await(() -> snackbar(r).equals(r.getString(R.string.select_payment_type)));

        r.findViewById(R.id.llPaypal).performClick();
        r.findViewById(R.id.btRedeemSubmit).performClick();
        // 60 is below both 200 and 100, so llPaypal and llUpi each bring up their minimum message
        // in a dialog.
        assertTrue(dialogTexts().contains(r.getString(R.string.redeem_min_paypal) + " 200."));
        r.findViewById(R.id.llUpi).performClick();
        r.findViewById(R.id.btRedeemSubmit).performClick();
        assertTrue(dialogTexts().contains(r.getString(R.string.redeem_min_upi) + "100."));

        r.findViewById(R.id.llPaytm).performClick();
        // An empty number and a nine-digit number both get past confirmation and are refused after
        // it, with enter_paytm and valid_phone respectively.
        for (String number : new String[]{"", "987654321"}) {
            r.<EditText>findViewById(R.id.etRedeemUpi).setText(number);
            r.findViewById(R.id.btRedeemSubmit).performClick();
            press(BUTTON_POSITIVE);
            String expected = r.getString(number.isEmpty() ? R.string.enter_paytm : R.string.valid_phone);
            await(() -> snackbar(r).equals(expected));
        }
        r.findViewById(R.id.btHistory).performClick();
        // An empty history shows that none of the refused submissions reached the server.
        await(() -> r.findViewById(R.id.tvNoRedeem).getVisibility() == View.VISIBLE); // nothing was sent

        // 49 is one below the lowest minimum of 50, so even llPaytm refuses it. A new screen is
        // opened to read the changed balance.
        GameServer.setCash(email, 49);
        Redeem again = open(Redeem.class);
        await(() -> text(again, R.id.tvRedeemcash).equals("₹ 49"));
        again.findViewById(R.id.llPaytm).performClick();
        again.findViewById(R.id.btRedeemSubmit).performClick();
        assertTrue(dialogTexts().contains(r.getString(R.string.redeem_min_paytm) + "50."));
    }

    private static String text(android.app.Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    private static void assertHighlighted(Redeem r, int[] methods, int chosen) {
        for (int i = 0; i < methods.length; i++) {
            int expected = i == chosen ? R.drawable.payout_round_highlighted : R.drawable.payout_round;
            // getCreatedFromResId gives the drawable resource each background was created from,
            // which can be compared where the drawables themselves cannot.
            assertEquals(expected, shadowOf(r.findViewById(methods[i]).getBackground()).getCreatedFromResId());
        }
    }
}
