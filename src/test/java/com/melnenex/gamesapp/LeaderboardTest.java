/*
 * Signs in, records two earnings for the user on the server, and checks the leaderboard's own-user
 * row and list for the weekly, monthly and all-time periods. Each period's answer arrives
 * asynchronously, so every check waits for it.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnenex.gamesapp.activities.leaderboard;

import org.junit.Test;

import gameserver.GameServer;

public class LeaderboardTest extends AppFlow {
    @Test
    public void leaderboardShowsCurrentUserAndListForEachPeriod() throws Exception {
        String email = signIn("lea");
        String name = email.substring(0, email.indexOf('@'));
        // The totals below follow from these two entries: the monthly period counts only the 30,
        // and all time counts 30 + 5 = 35.
        GameServer.addEarning(email, 30, 10);
        GameServer.addEarning(email, 5, 40);
        leaderboard board = open(leaderboard.class);
        TextView coins = board.findViewById(R.id.tvLeaderboardCoins);
        // The coins text is empty until the first answer arrives, so a non-empty text means it has
        // come.
        await(() -> coins.length() > 0);
        assertEquals(name, board.<TextView>findViewById(R.id.tvLeaderboardName).getText().toString());
        assertEquals("0", coins.getText().toString()); // weekly first: both wins are older than a week

        board.findViewById(R.id.btLeaderboardMonthly).performClick();
        await(() -> coins.getText().toString().equals("30"));
        // texts puts the name and the coins on separate lines, so the user's list row must show
        // the same total as the header.
        assertTrue(texts(board.findViewById(R.id.rvLeaderboard)).contains(name + "\n30\n"));
        board.findViewById(R.id.btLeaderboardAll).performClick();
        await(() -> coins.getText().toString().equals("35"));
        assertTrue(texts(board.findViewById(R.id.rvLeaderboard)).contains(name + "\n35\n"));
        board.findViewById(R.id.btLeaderboardWeekly).performClick();
        // Switching back must replace 30 with 0 again rather than keep the previous period's
        // total.
        await(() -> coins.getText().toString().equals("0"));
    }
}
