package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnenex.gamesapp.activities.Redeem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    @Test
    public void methodChoiceTabsAndSubmitBeforeDetails() throws Exception {
        SignedIn.user("7", "token");
        Redeem r = Robolectric.buildActivity(Redeem.class).setup().get();
        EditText phone = r.findViewById(R.id.etRedeemUpi);
        TextView description = r.findViewById(R.id.tvRedeemDesc);
        int[] methods = {R.id.llPaytm, R.id.llUpi, R.id.llPaypal};

        r.findViewById(R.id.llPaytm).performClick();
        assertEquals(r.getString(R.string.redeem_hint_paytm), phone.getHint().toString());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(View.GONE, description.getVisibility());
        assertHighlighted(r, methods, 0);

        r.findViewById(R.id.llUpi).performClick();
        assertEquals(r.getString(R.string.upi_desc), description.getText().toString());
        assertEquals(View.GONE, phone.getVisibility());
        assertHighlighted(r, methods, 1);

        r.findViewById(R.id.llPaypal).performClick();
        assertEquals(r.getString(R.string.paypal_desc), description.getText().toString());
        assertHighlighted(r, methods, 2);

        r.findViewById(R.id.btHistory).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.rvHistory).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.llPayout).getVisibility());
        r.findViewById(R.id.btPayout).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.llPayout).getVisibility());

        r.findViewById(R.id.btRedeemSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = r.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(r.getString(R.string.pleasewait), snackbar.getText().toString());
    }

    private static void assertHighlighted(Redeem r, int[] methods, int chosen) {
        for (int i = 0; i < methods.length; i++) {
            int expected = i == chosen ? R.drawable.payout_round_highlighted : R.drawable.payout_round;
            assertEquals(expected, shadowOf(r.findViewById(methods[i]).getBackground()).getCreatedFromResId());
        }
    }
}
