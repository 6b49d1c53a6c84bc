/*
 * Shows the home layout and ties each of its six buttons to starting one screen. Every button's
 * Intent is built once in onCreate and started again on each tap.
 */
package com.melnenex.gamesapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melnenex.gamesapp.R;

/**
 * The hub after sign-in: one button for each screen, the game first.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // openOnClick has to run after setContentView, because findViewById returns null until the
        // layout is set, and setOnClickListener on null would throw.
        openOnClick(R.id.btPlay, new Intent(this, SollaZa.class));
        openOnClick(R.id.btLeaderboard, new Intent(this, leaderboard.class));
        openOnClick(R.id.btRedeem, new Intent(this, Redeem.class));
        openOnClick(R.id.btReferral, new Intent(this, Referral.class));
        openOnClick(R.id.btNotifications, new Intent(this, Notifications.class));
        openOnClick(R.id.btSettings, new Intent(this, Settings.class));
    }

    /**
     * The listener captures intent, so it must be final. The same Intent object is passed to
     * startActivity on every click.
     */
    private void openOnClick(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
    }
}
