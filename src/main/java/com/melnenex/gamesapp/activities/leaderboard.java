/*
 * Shows a coin leaderboard for one game: it loads the first 25 entries for a chosen period from a
 * web service and adds a banner ad after a short delay. onCreate reads the last stored user's id
 * and encrypted token, builds the list and calls loadRankings. Each period button clears the
 * shared name and value lists, sets rankType and calls loadRankings again. loadRankings sends a
 * GET whose Authorization header comes from getAuthToken, and the reply goes to showRankings,
 * which fills the lists and rebinds the adapter. A 401 reply deletes the stored user and restarts
 * at MainActivity; onStop and onDestroy cancel the pending ad task, the request queue and the
 * banner.
 */
package com.melnenex.gamesapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.melnenex.gamesapp.R;
import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.KeystoreCipher;
import com.melnenex.gamesapp.utils.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.services.banners.UnityBanners;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.adapter.LeaderboardAdapter;

public class leaderboard extends AppCompatActivity {
    /**
     * Parallel lists: the entries at index n in names and in coinValues form one leaderboard row.
     * Both are final, so every adapter built here reads the same two list objects.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> coinValues = new ArrayList<>();
    private MaterialButton weeklyButton, monthlyButton, allTimeButton;
    private TextView nameText, coinsText;
    private LeaderboardAdapter rankingAdapter;
    private RecyclerView leaderboardList;
    private String userId, encryptedToken, bannerAdId;
    private RequestQueue requestQueue;
    private Handler handler;
    /**
     * Period code sent as typeid: 2 is weekly, 3 monthly and 1 all-time, as the three buttons set
     * it. It starts at 2 to match the weekly button and the first load.
     */
    private int rankType = 2;
    private KeystoreCipher cryptoHelper;
    private LinearLayout bannerContainer;
    /**
     * Holds the Facebook AdView only when one was created, so onDestroy can cast it and destroy
     * it.
     */
    private View adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes Unity banners after the normal back handling has run.
        UnityBanners.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        // The stored value picks the banner network; the default "none" has no "fb-" prefix, so
        // with nothing stored no banner is created.
        SharedPreferences adPreference = getSharedPreferences("sharedpref", MODE_PRIVATE);
        bannerAdId = adPreference.getString("bannerad2", "none");
        bannerContainer = findViewById(R.id.banner_container);

        handler = new Handler();
        // The banner is set up 500 ms after creation; onStop clears this handler, so leaving the
        // screen before then skips the banner entirely.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                        if (bannerAdId.contains("fb-")) {
                            // Drops the three-character prefix, so "fb-123" becomes "123", which
                            // is then passed to AdView as the placement id.
                            bannerAdId = bannerAdId.substring(3);
                            AdView adView = new AdView(leaderboard.this, bannerAdId, AdSize.BANNER_HEIGHT_50);
                            bannerContainer.addView(adView);
                            leaderboard.this.adView = adView;
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {

                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // The container keeps its layout visibility until an ad
                                    // actually loads, and only then is shown.
                                    bannerContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                            adView.loadAd();
                            } else {
                                View view = adView;
                            }
                        }
        }, 500);

        weeklyButton = findViewById(R.id.btLeaderboardWeekly);
        monthlyButton = findViewById(R.id.btLeaderboardMonthly);
        allTimeButton = findViewById(R.id.btLeaderboardAll);
        nameText = findViewById(R.id.tvLeaderboardName);
        coinsText = findViewById(R.id.tvLeaderboardCoins);
        leaderboardList = findViewById(R.id.rvLeaderboard);

        names.clear();
        coinValues.clear();

        //initialize leaderboard list
        leaderboardList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        leaderboardList.setHasFixedSize(true);
        leaderboardList.setLayoutManager(new LinearLayoutManager(this));

        //leaderboard adapter
        rankingAdapter = new LeaderboardAdapter(names, coinValues);
        leaderboardList.setAdapter(rankingAdapter);

        List<User> users = AppDatabase.getInstance(getApplicationContext()).userDao().getAll();
        // Takes the last row returned by getAll as the signed-in user; at least one stored user is
        // required, since an empty list makes index -1 throw.
        userId = users.get(users.size() - 1).getUserId();
        encryptedToken = users.get(users.size() - 1).getAuthKey();

        //set up request queue
        requestQueue = Volley.newRequestQueue(getBaseContext());

        loadRankings();

        weeklyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen button turns yellow and the others white on every click, but the list
                // reloads only when the period changes, so tapping the active period sends no
                // request.
                weeklyButton.setTextColor(getResources().getColor(R.color.yellow));
                monthlyButton.setTextColor(getResources().getColor(R.color.white));
                allTimeButton.setTextColor(getResources().getColor(R.color.white));
                if (rankType != 2) {
                    // Clearing before the new adapter is set leaves the list empty while the new
                    // period loads.
                    names.clear();
                    coinValues.clear();
                    //initialize leaderboard list
                    leaderboardList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    leaderboardList.setHasFixedSize(true);
                    leaderboardList.setLayoutManager(new LinearLayoutManager(leaderboard.this));
                    //leaderboard adapter
                    rankingAdapter = new LeaderboardAdapter(names, coinValues);
                    leaderboardList.setAdapter(rankingAdapter);
                    // rankType must be set before loadRankings, because createRankingRequest reads
                    // it when building the URL.
                    rankType = 2;
                    loadRankings();
                }
            }
        });

        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyButton.setTextColor(getResources().getColor(R.color.white));
                monthlyButton.setTextColor(getResources().getColor(R.color.yellow));
                allTimeButton.setTextColor(getResources().getColor(R.color.white));
                if (rankType != 3) {
                    names.clear();
                    coinValues.clear();
                    //initialize leaderboard list
                    leaderboardList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    leaderboardList.setHasFixedSize(true);
                    leaderboardList.setLayoutManager(new LinearLayoutManager(leaderboard.this));
                    //leaderboard adapter
                    rankingAdapter = new LeaderboardAdapter(names, coinValues);
                    leaderboardList.setAdapter(rankingAdapter);
                    rankType = 3;
                    loadRankings();
                }
            }
        });

        allTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weeklyButton.setTextColor(getResources().getColor(R.color.white));
                monthlyButton.setTextColor(getResources().getColor(R.color.white));
                allTimeButton.setTextColor(getResources().getColor(R.color.yellow));
                if (rankType != 1) {
                    names.clear();
                    coinValues.clear();
                    //initialize leaderboard list
                    leaderboardList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    leaderboardList.setHasFixedSize(true);
                    leaderboardList.setLayoutManager(new LinearLayoutManager(leaderboard.this));
                    //leaderboard adapter
                    rankingAdapter = new LeaderboardAdapter(names, coinValues);
                    leaderboardList.setAdapter(rankingAdapter);
                    rankType = 1;
                    loadRankings();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending responses from reaching the listeners of a destroyed
        // activity.
        requestQueue.stop();
        // adView is only assigned in the "fb-" branch, so when it is set it is always an AdView
        // and the cast holds.
        if (adView != null) {
            ((AdView) adView).destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Passing null removes every pending callback on this handler, which here is the
            // delayed banner setup.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private JsonObjectRequest createRankingRequest() {
        // The query carries userId and rankType and asks for the first 25 entries of game 1 (skip
        // 0, take 25).
        String apiUrl = "https://gameserver.example/api/leaderboard/rankings?userid=" + userId +
                "&typeid=" + rankType + "&gameid=1&skip=0&take=25";

        return new JsonObjectRequest(Request.Method.GET, apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showRankings(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors with no network response, such as timeouts or no connection, show
                        // the server message too.
                        if (error != null && error.networkResponse != null) {
                            // A 401 reply removes the stored user and starts MainActivity with the
                            // task cleared, so Back cannot return to this screen.
                            if (error.networkResponse.statusCode == 401) {
                                AppDatabase.getInstance(getApplicationContext()).userDao().deleteUser(userId);
                                Intent intent = new Intent(leaderboard.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG)
                                    .show();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + getAuthToken());
                return headers;
            }
        };
    }

    private void loadRankings() {
        // Switching the period cancels the answer still pending for the previous one, so only the
        // period shown fills the list.
        requestQueue.cancelAll(this);
        // The tag is this activity, which is what cancelAll matches on the line above.
        requestQueue.add(createRankingRequest().setTag(this));
    }

    private void showRankings(JSONObject jsonObject) {
        try {
            // The lists are emptied before the success check, so a reply with isSuccess false also
            // drops the old rows.
            names.clear();
            coinValues.clear();
            if (jsonObject.getBoolean("isSuccess")) {
                //current user
                JSONObject user = jsonObject.getJSONObject("currentUser");
                String name = user.getString("name");
                String displayValue = user.getString("displayValue");

                // The text "null" is shown as "0"; each leaderboard row below gets the same
                // substitution.
                if (displayValue.equalsIgnoreCase("null")) {
                    displayValue = "0";
                }
                nameText.setText(name);
                coinsText.setText(displayValue);

                //others list
                JSONArray entries = jsonObject.getJSONArray("leaderboard");
                // Rows keep the order in which the service returns them.
                for (int n = 0; n < entries.length(); n++) {
                    JSONObject object = entries.getJSONObject(n);
                    String userName = object.getString("name");
                    String userValue = object.getString("displayValue");

                    if (userValue.equalsIgnoreCase("null")) {
                        userValue = "0";
                    }
                    names.add(userName);
                    coinValues.add(userValue);
                }
                // A new adapter over the same lists is set so the RecyclerView rebinds every row.
                rankingAdapter = new LeaderboardAdapter(names, coinValues);
                leaderboardList.setAdapter(rankingAdapter);
            } else {
                // A reply with isSuccess false logs an "error_log" analytics event with
                // Leaderboard set to "err" and shows the error snackbar; the current-user texts
                // keep their old values.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Leaderboard", "err");
                firebaseAnalytics.logEvent("error_log", bundle);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error_snackbar), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException ex) {
            // A missing key or a wrong type stops parsing here, and any rows added before the
            // failure stay in the lists.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the decrypted token. If one of the four caught exceptions is thrown, it returns the
     * literal text "null", so the request header becomes "Bearer null".
     */
    public String getAuthToken() {
        // Decrypts the stored token with the IV kept in shared preferences.
        cryptoHelper = new KeystoreCipher();
        // When no IV is stored, the text "null" is passed to decryptString as the IV.
        String savedIv = getSharedPreferences("sharedpref", MODE_PRIVATE).getString("keyIv", "null");
        try {
            cryptoHelper.loadKeyStore();
            return cryptoHelper.decryptString(encryptedToken, savedIv);
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (CertificateException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return "null";
    }
}
