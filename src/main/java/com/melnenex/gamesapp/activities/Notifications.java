/*
 * Shows the current user's redeem notifications as a list. onCreate takes the id and encrypted
 * auth token of the last stored user, attaches a NotificationAdapter to five parallel lists and
 * queues one GET through Volley. handleResponse appends one value to each list per notification,
 * so index i in every list describes the same notification, and the adapter reads them by
 * position. Each time Volley builds the request headers, getAuthToken decrypts the stored token
 * with the Keystore-backed cipher and the IV kept in shared preferences. An empty result swaps the
 * list for a placeholder text.
 */
package com.melnenex.gamesapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.NotificationAdapter;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    /**
     * Parallel lists shared with the adapter by reference; handleResponse adds to all five in the
     * same order for each notification, so their sizes must stay equal.
     */
    private final ArrayList<String> descriptions = new ArrayList<>();
    private final ArrayList<String> statuses  = new ArrayList<>();
    private final ArrayList<String> reasons = new ArrayList<>();
    private final ArrayList<String> statusTypes = new ArrayList<>();
    private final ArrayList<String> dates = new ArrayList<>();
    private String userId;
    private KeystoreCipher cryptoHelper;
    private RequestQueue requestQueue;
    /**
     * Carries the last matched status between loop iterations; stays null until a known status has
     * been seen.
     */
    private String statusType;
    private TextView emptyText;
    /**
     * Ciphertext of the auth token read from the database in onCreate; getAuthToken decrypts it
     * for every request header.
     */
    private String encryptedToken;


    /**
     * Builds the GET request for userId. A 401 deletes the stored user and restarts MainActivity
     * in a cleared task, so Back cannot return here. Any other error shows a snackbar.
     */
    private JsonObjectRequest buildRequest() {

        // The user id is appended as the last path segment.
        String url = "https://app.backend.example/api/redeem/notifications/" + userId;

        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        AppDatabase.getInstance(getApplicationContext()).userDao().deleteUser(userId);
                        Intent  intent = new Intent(Notifications.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Notifications.this.startActivity(intent);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley calls this when it sends the request, so the token is decrypted then rather
            // than when the request is built. If getAuthToken throws one of the listed exceptions,
            // the map goes back empty and the request is sent without an Authorization header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();

                try{
                    String accessToken = getAuthToken();
                    header.put("Authorization", "Bearer " + accessToken);
                }catch (NoSuchProviderException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }
                return header;
            }
        };
    }


    private void fetchNotifications(){

        JsonObjectRequest request = buildRequest();
        // The response and error listeners run later on the main thread; nothing here waits for
        // them.
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        // Uses the last row returned by getAll. With an empty table, get(-1) throws
        // IndexOutOfBoundsException before any view is set up.
        List<User> users = AppDatabase.getInstance(getApplicationContext()).userDao().getAll();
        userId = users.get(users.size() - 1).getUserId();
        encryptedToken = users.get(users.size() - 1).getAuthKey();

        ImageView iv = findViewById(R.id.ivnotificationback);
        emptyText = findViewById(R.id.tvNotification);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These are the same list objects the adapter below receives, so clearing them first makes
        // the first response start from an empty list.
        descriptions.clear();
        statuses.clear();
        reasons.clear();
        statusTypes.clear();
        dates.clear();

        recyclerView = findViewById(R.id.rvnotification);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new NotificationAdapter(descriptions,statuses,reasons,statusTypes,dates);
        recyclerView.setAdapter(adapter);

        // The queue belongs to this activity and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getBaseContext());

        fetchNotifications();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // screen is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Reads isSuccess first. A missing key, or a missing field in any notification, throws
     * JSONException, which is only printed, so the screen keeps whatever entries were added before
     * the failure.
     */
    private void handleResponse(JSONObject response) {
        try {
            Boolean success = response.getBoolean("isSuccess");
            if (success) {
                JSONArray notificationsArray = response.getJSONArray("notifications");

                // Both checks reject an empty array; in that case the list is hidden and emptyText
                // is shown instead.
                if (!notificationsArray.toString().equals("[]") && notificationsArray.length() > 0){

                    for (int i = 0; i < notificationsArray.length(); i++) {
                        JSONObject notification = notificationsArray.getJSONObject(i);

                        // For example, redeemType "X" and amount "50" give noti_desc11 + " X " +
                        // noti_desc2 + " 50 " + noti_desc3, with single spaces between the parts.
                        String noti_desc = getResources().getString(R.string.noti_desc11) + " " + notification.getString("redeemType") + " " + getResources().getString(R.string.noti_desc2) + " " + notification.getString("amount") + " " + getResources().getString(R.string.noti_desc3);

                        String noti_status = getResources().getString(R.string.noti_status) + " " + notification.getString("status");

                        String failedReason = notification.getString("failedReason");

                        String noti_date = notification.getString("lastUpdatedOn");

                        String noti_reason;

                        // org.json returns the text "null" for a JSON null, so both an empty and a
                        // null failedReason leave the reason blank; otherwise the reason becomes
                        // "Reason: " plus the text.
                        if (failedReason.equalsIgnoreCase("") || failedReason.equalsIgnoreCase("null")) {
                            noti_reason = "";
                        } else {
                            noti_reason = "Reason: " + failedReason;
                        }

                        // An unknown status keeps the previous entry's status type
                        switch (notification.getString("status")) {
                            case "Success":
                                statusType = "success";
                                break;

                            case "Pending":
                                statusType = "pending";
                                break;

                            case "Failed":
                                statusType = "failed";
                                // The failure message is appended directly to whatever reason was
                                // built. For example, failedReason "Timeout" gives "Reason:
                                // Timeout" followed by failed_msg with no separator, and a blank
                                // reason gives failed_msg alone.
                                noti_reason = noti_reason + getResources().getString(R.string.failed_msg);
                                break;

                            case "Rejected":
                                statusType = "rejected";
                                break;
                        }

                        descriptions.add(noti_desc);
                        statuses.add(noti_status);
                        reasons.add(noti_reason);
                        statusTypes.add(statusType);
                        dates.add(noti_date);

                        // A new adapter over the same lists is attached after each entry, so
                        // entries parsed before a JSONException remain on screen.
                        adapter = new NotificationAdapter(descriptions,statuses,reasons,statusTypes,dates);
                        recyclerView.setAdapter(adapter);

                    }
                }
                else {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                // When isSuccess is false, this logs an error_log event with key Notifications and
                // shows the generic error snackbar; the lists are left unchanged.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Notifications","err");
                firebaseAnalytics.logEvent("error_log", bundle);
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error_snackbar), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a new KeystoreCipher on each call and decrypts encryptedToken with the IV stored
     * under keyIv, or with the text "null" if none is stored. Keystore load failures are printed
     * and return the text "null", which gives the header "Bearer null"; the declared exceptions
     * propagate to getHeaders.
     */
    public String getAuthToken() throws NoSuchProviderException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        cryptoHelper = new KeystoreCipher ();
        SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
        String initVectorString = pref.getString("keyIv", "null");

        try {
            cryptoHelper.loadKeyStore();
            return cryptoHelper.decryptString(encryptedToken, initVectorString);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "null";
    }
}
