/*
 * Signs in, opens Settings, taps rows by position and checks what each one starts. Rows 2, 4 and 5
 * open their pages, and row 3 reports play_not_found because nothing can handle its intent. Row 1
 * opens a language dialog with two entries; picking the second must save "hi" and restart Home in
 * a cleared task with its text in that language.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnenex.gamesapp.activities.Home;
import com.melnenex.gamesapp.activities.HowToPlay;
import com.melnenex.gamesapp.activities.Privacy;
import com.melnenex.gamesapp.activities.Settings;
import com.melnenex.gamesapp.activities.Terms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppFlow {
    @Test
    public void settingsRowsOpenTheirPagesAndALanguageChangeRestartsHomeInIt() throws Exception {
        signIn("ines");
        // With checkActivities on, Robolectric throws when no activity resolves an intent, and
        // that is what drives row 3 to its snackbar.
        shadowOfApp().checkActivities(true);
        Settings settings = open(Settings.class);
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        tap(rows, 2);
        assertTrue(started(HowToPlay.class));
        tap(rows, 3);
        await(() -> snackbar(settings).equals(settings.getString(R.string.play_not_found))); // no store here
        tap(rows, 4);
        assertTrue(started(Terms.class));
        tap(rows, 5);
        assertTrue(started(Privacy.class));

        tap(rows, 1);
        ListView languages = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, languages.getAdapter().getCount());
        languages.performItemClick(null, 1, 1); // हिन्दी%hi
        await(() -> started(Home.class));
        Intent restart = started();
        // Both flags are required, so that no screen built in the old language is left in the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals("hi", prefs().getString("language", null));
        // Builds Home from the recorded restart intent so that the new locale's strings are the
        // ones actually loaded.
        Home home = Robolectric.buildActivity(Home.class, restart).setup().get();
        assertEquals("खेलें", home.<TextView>findViewById(R.id.btPlay).getText().toString());
    }
}
