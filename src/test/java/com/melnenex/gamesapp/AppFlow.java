package com.melnenex.gamesapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melnenex.gamesapp.activities.MainActivity;
import com.melnenex.gamesapp.utils.AppDatabase;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** The app's screens against the server stand-in; Volley's answers come in while the main looper idles. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    @BeforeClass
    public static void startServer() {
        GameServer.start();
    }

    @Before
    public void installKeystore() {
        device.AndroidKeyStore.install();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** Taps "get started" and signs in with Google as name (name@example.com); a new name makes a new user. */
    static MainActivity startSignIn(String name) {
        System.setProperty("gamesapp.account", name + "|" + name + "@example.com|g-" + name + "|id-" + name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivGetStarted).performClick();
        return main;
    }

    /** Signs in as a new user who enters no referral code; returns the e-mail. */
    static String signIn(String name) throws InterruptedException {
        name += System.nanoTime();
        startSignIn(name);
        await(() -> referralDialog() != null && users() > 0);
        referralDialog().findViewById(R.id.btCustomRegistrationLogin).performClick();
        return name + "@example.com";
    }

    /** How many users the app has stored (MainActivity stores them off the main thread). */
    static int users() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getAll().size();
    }

    static Dialog referralDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.etCustomRegistrationReferral) != null ? d : null;
    }

    /** The screen started last. */
    static Intent started() {
        return shadowOfApp().peekNextStartedActivity();
    }

    static ShadowApplication shadowOfApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static boolean started(Class<?> screen) {
        Intent i = started();
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Every text shown under view, one per line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static String snackbar(Activity a) {
        TextView text = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    static void tap(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
