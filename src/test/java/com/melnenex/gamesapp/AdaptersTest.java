/*
 * Checks two RecyclerView adapters in isolation under Robolectric. Each test builds an adapter
 * from parallel string lists, creates and binds a single row, and reads that row's views. The
 * leaderboard case checks that ranks are one-based, and the notification case checks the status
 * colour and the time-zone conversion of the date.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.LeaderboardAdapter;
import ui.adapter.NotificationAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A shared parent for createViewHolder, so row layouts are inflated with real layout
     * parameters.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @SuppressWarnings({"rawtypes", "unchecked"})
    private View bind(RecyclerView.Adapter adapter, int position) {
        // View type 0 is used for every row. bindViewHolder then fills the holder for the given
        // position the way a RecyclerView would.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void leaderboardRanksStartAtOne() {
        LeaderboardAdapter adapter = new LeaderboardAdapter(list("Asha", "Ravi", "Meena"), list("90", "80", "70"));
        // Position 0 shows 1 and position 2 shows 3, so the rank shown is the position plus one.
        assertEquals("1", text(bind(adapter, 0), R.id.tvLeaderboardSno));
        assertEquals("3", text(bind(adapter, 2), R.id.tvLeaderboardSno));
    }

    @Test
    public void notificationsShowPendingColourAndKolkataDate() {
        NotificationAdapter adapter = new NotificationAdapter(list("Your Paytm redeem request"), list("Status: Pending"),
                list(""), list("pending"), list("2024-03-04T20:00:00"));
        // The lists hold one entry per row, in the constructor's parameter order, and this test
        // uses only position 0.
        View row = bind(adapter, 0);
        // The lowercase pending status must select the pending colour resource for the status
        // text.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.pending),
                ((TextView) row.findViewById(R.id.tvNotificationStatus)).getCurrentTextColor());
        assertEquals("March 5 , 2024", text(row, R.id.tvNotificationDate)); // 20:00 UTC is 01:30 next day in Kolkata
    }
}
