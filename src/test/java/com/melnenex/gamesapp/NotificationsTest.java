/*
 * Checks the notifications screen twice for one user. With no redeem requests, the screen shows
 * the empty message and hides the list. After three requests are added on the server, a new screen
 * lists them newest first, and each row shows its status text and colour, a failure reason only
 * where one applies, and today's date in Kolkata time.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnenex.gamesapp.activities.Notifications;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

import gameserver.GameServer;

public class NotificationsTest extends AppFlow {
    @Test
    public void notificationsListRequestsByStatusElseShowTheEmptyState() throws Exception {
        String email = signIn("nila");
        Notifications empty = open(Notifications.class);
        await(() -> empty.findViewById(R.id.tvNotification).getVisibility() == View.VISIBLE);
        // The empty state means both things at once: the message is visible and the list is gone.
        assertEquals(View.GONE, empty.findViewById(R.id.rvnotification).getVisibility());

        GameServer.addRedeem(email, "Success", "");
        GameServer.addRedeem(email, "Failed", "wrong UPI id");
        GameServer.addRedeem(email, "Rejected", "null");
        Notifications n = open(Notifications.class);
        RecyclerView list = n.findViewById(R.id.rvnotification);
        // A RecyclerView has child views only for rows it has laid out, so three children means
        // all three rows are bound.
        await(() -> list.getChildCount() == 3);
        // Today in Asia/Kolkata, in the same pattern as the adapter. For example, March 5 , 2024,
        // with a space before the comma.
        String today = LocalDate.now(ZoneId.of("Asia/Kolkata")).format(DateTimeFormatter.ofPattern("MMMM d , yyyy", Locale.US));
        String[] statuses = {"Rejected", "Failed", "Success"};
        int[] colours = {R.color.rejected, R.color.rejected, R.color.approved};
        // Only the Failed row shows a reason: its server text followed by failed_msg. The Success
        // and Rejected rows hide the reason view.
        String[] reasons = {null, "Reason: wrong UPI id" + n.getString(R.string.failed_msg), null};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            TextView status = row.findViewById(R.id.tvNotificationStatus);
            assertEquals("Status: " + statuses[i], status.getText().toString());
            assertEquals(n.getColor(colours[i]), status.getCurrentTextColor());
            TextView reason = row.findViewById(R.id.tvNotificationsFailed);
            assertEquals(reasons[i] == null ? View.GONE : View.VISIBLE, reason.getVisibility());
            if (reasons[i] != null) {
                assertEquals(reasons[i], reason.getText().toString());
            }
            assertEquals(today, row.<TextView>findViewById(R.id.tvNotificationDate).getText().toString());
        }
    }
}
