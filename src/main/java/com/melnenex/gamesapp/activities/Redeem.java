/*
 * Runs the redeem screen, which has a payout tab for cashing out the balance and a history tab
 * listing past redeem requests. onCreate takes the user id and encrypted token from the last
 * stored user, wires the tab and payment-method clicks, and fires a details request whose response
 * fills the balance and per-method minimums and installs the real submit handler. Submitting runs
 * a minimum-balance check and a confirmation dialog, then sends a redeem POST; the history tab
 * clears five parallel lists and refills them from a notifications request. All three requests add
 * a Bearer header decrypted on demand, and any 401 deletes the stored user and restarts
 * MainActivity in a cleared task.
 */
package com.melnenex.gamesapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import ui.adapter.NotificationAdapter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared mutable fields carry state between the click handlers and the Volley callbacks, which all
 * run on the main thread; the payment type, amounts and reference number are plain strings taken
 * straight from server JSON or set by clicks.
 */
public class Redeem extends AppCompatActivity {
    private LinearLayout payoutLayout;
    private RecyclerView historyList;
    private MaterialButton payoutButton;
    private MaterialButton historyButton;
    private MaterialButton submitButton;

    private LinearLayout paytmLayout;
    private LinearLayout upiLayout;
    private LinearLayout paypalLayout;
    private TextView paytmMinText;
    private TextView paypalMinText;
    private TextView upiMinText;

    private KeystoreCipher cryptoHelper; //helper used to decrypt the stored token
    private String userId;
    private String encryptedToken; //encrypted token, decrypted for the Authorization header

    /**
     * currentCash and the three minimum amounts are stored as the raw strings from the details
     * response and are only parsed to int when submit is pressed; paymentType holds "0" until a
     * method is picked, then "1", "3" or "4" from the method clicks; referenceNo is what goes into
     * the redeem query string.
     */
    private String  currentCash, paytmAmount, paypalAmount, upiAmount, referenceNo,paymentType;

    private TextView cashText, descriptionText,noRedeemText;
    private EditText phoneInput;

    private RequestQueue requestQueue; //Volley request queue

    /**
     * statusLabel is overwritten for each history item and added as that item's status code;
     * errorMessage keeps the last server error text from a failed redeem.
     */
    private String statusLabel, errorMessage;

    /**
     * Set to 1 by the placeholder submit handler, so a later successful details response shows an
     * extra prompt telling the user to press submit again.
     */
    private int submitPressed = 0;

    //ArrayLists to store notifications
    private final ArrayList<String> historyTitles = new ArrayList<>();
    /**
     * These five lists are parallel: index i in each holds one part of the same history entry, so
     * every add must hit all five in the same order, and the adapter is handed these same list
     * instances.
     */
    private final ArrayList<String> historyStatuses = new ArrayList<>();
    private final ArrayList<String> historyReasons = new ArrayList<>();
    private final ArrayList<String> historyStatusCodes = new ArrayList<>();
    private final ArrayList<String> historyDates = new ArrayList<>();

    /**
     * Replaced whenever history is loaded and again for each parsed item; it always wraps the five
     * lists above.
     */
    private NotificationAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_redeem);

        // An empty reference and type "0" mean no payment method has been chosen yet; the submit
        // handler checks for "0" before anything else.
        referenceNo = "";
        paymentType = "0";

        //reference views
        payoutButton = findViewById(R.id.btPayout);
        historyButton = findViewById(R.id.btHistory);
        payoutLayout = findViewById(R.id.llPayout);
        historyList = findViewById(R.id.rvHistory);

        paytmLayout = findViewById(R.id.llPaytm);
        upiLayout = findViewById(R.id.llUpi);
        paypalLayout = findViewById(R.id.llPaypal);
        paytmMinText = findViewById(R.id.tvPaytmMin);
        upiMinText = findViewById(R.id.tvUpiMin);
        paypalMinText = findViewById(R.id.tvPaypalMin);

        noRedeemText = findViewById(R.id.tvNoRedeem);

        // Payout tab: tints this button as active and the other as inactive, then shows the payout
        // form and submit button and hides both the history list and the empty-history text.
        payoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payoutButton.getBackground().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
                historyButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

                // submitButton is only assigned further down in onCreate, which works because this
                // listener cannot run until onCreate has returned.
                submitButton.setVisibility(View.VISIBLE);
                payoutLayout.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                noRedeemText.setVisibility(View.GONE);
            }
        });

        // History tab: the mirror of the payout tab, and it calls loadHistory on every tap, so the
        // list is refetched from the server each time instead of cached.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                payoutButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                historyButton.getBackground().setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);

                submitButton.setVisibility(View.GONE);
                payoutLayout.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);

                loadHistory();
            }
        });

        // Paytm is type "3", the only method that needs typed input: it shows the number-only
        // phone field, hides the description text and highlights its own tile while resetting the
        // other two.
        paytmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                paymentType = "3";
                phoneInput.setHint(getString(R.string.redeem_hint_paytm));
                phoneInput.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);

                phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                paytmLayout.setBackground(getDrawable(R.drawable.payout_round_highlighted));
                upiLayout.setBackground(getDrawable(R.drawable.payout_round));
                paypalLayout.setBackground(getDrawable(R.drawable.payout_round));

            }
        });

        // UPI is type "4": it shows a description instead of the phone field, so no reference is
        // collected and the submit path later sends the text "null".
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                paymentType = "4";
                descriptionText.setText(getString(R.string.upi_desc));
                descriptionText.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.GONE);

                paytmLayout.setBackground(getDrawable(R.drawable.payout_round));
                upiLayout.setBackground(getDrawable(R.drawable.payout_round_highlighted));
                paypalLayout.setBackground(getDrawable(R.drawable.payout_round));

            }
        });

        // PayPal is type "1" and, like UPI, shows a description in place of the phone field.
        paypalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                paymentType = "1";
                descriptionText.setText(getString(R.string.paypal_desc));
                descriptionText.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.GONE);

                paytmLayout.setBackground(getDrawable(R.drawable.payout_round));
                upiLayout.setBackground(getDrawable(R.drawable.payout_round));
                paypalLayout.setBackground(getDrawable(R.drawable.payout_round_highlighted));

            }
        });


        //get user ID and encrypted token
        List<User> userList = AppDatabase.getInstance(getApplicationContext())
                .userDao()
                .getAll();

        // Takes the last row of the user table as the current user, so at least one stored user is
        // needed here; with an empty list get(-1) throws and the screen fails to open.
        userId = userList.get(userList.size() - 1).getUserId();
        encryptedToken = userList.get(userList.size() -1).getAuthKey();

        //get request queue
        requestQueue = Volley.newRequestQueue(getBaseContext());

        // These views are assigned after the payment-method listeners that use them were
        // registered; that order works only because those listeners read the fields when clicked,
        // after onCreate.
        cashText = findViewById(R.id.tvRedeemcash);
        descriptionText = findViewById(R.id.tvRedeemDesc);
        phoneInput = findViewById(R.id.etRedeemUpi);

        submitButton = findViewById(R.id.btRedeemSubmit);

        ImageView backButton = findViewById(R.id.ivredeemback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //make request to get current cash, minimum points for all platforms, and phone number if the user has saved it previously
        loadDetails();

        // Temporary handler used until the details response arrives: it only records the press and
        // asks the user to wait, and handleDetailsResponse then replaces it with the real submit
        // logic.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitPressed = 1;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads before the activity goes away, so queued requests are
        // not sent and callbacks are not delivered to a destroyed screen.
        requestQueue.stop();
        super.onDestroy();
    }

    //method to load history of the redeems
    private void loadHistory() {

        // Emptying the lists first stops entries from piling up as duplicates when the history tab
        // is tapped more than once.
        historyTitles.clear();
        historyStatuses.clear();
        historyReasons.clear();
        historyStatusCodes.clear();
        historyDates.clear();

        //set layout manager for RecyclerView
        historyList.setHasFixedSize(true);
        // A new layout manager and adapter are set on every history load; the adapter starts out
        // over the just-cleared lists, so the list shows empty until the response fills it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(linearLayoutManager);

        historyAdapter = new NotificationAdapter(historyTitles, historyStatuses, historyReasons, historyStatusCodes, historyDates);
        historyList.setAdapter(historyAdapter);

        //get request queue
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getBaseContext());

        //make the request to server for notifications
        loadNotifications();
    }

    //load redeem details
    private void loadDetails() {
        // Thin wrapper: builds the GET for balance and minimums and queues it, and the result
        // comes back through handleDetailsResponse.
        JsonObjectRequest request = buildDetailsRequest();

        requestQueue.add(request);
    }

    //load notifications
    private void loadNotifications() {
        // Queues the history GET; the entries are parsed and added to the lists in
        // handleNotificationsResponse.
        JsonObjectRequest request = buildNotificationsRequest();

        requestQueue.add(request);
    }

    private void submitRedeem() {

        // Called only from the confirm buttons of the submit dialogs, after paymentType and
        // referenceNo have been set for the chosen method.
        JsonObjectRequest request = buildRedeemRequest();

        requestQueue.add(request);
    }

    //method to build the redeem request
    private JsonObjectRequest buildRedeemRequest() {
        String urlFormat ;

        try {
            // URL-encodes the reference in place, so the field itself then holds the encoded form;
            // if encoding throws, the raw value is used as it is.
            referenceNo = URLEncoder.encode(referenceNo, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

            /*
               Redeem
               - Request method: POST
               - It sends userid, payment method and reference number (i.e. phone number)
            */
        urlFormat = "https://api.games.example/api/redeem/redeemcash?userid=%s&type=%s&referenceNo=%s";
        // Fills the three %s slots in order: for example user id "42", type "3" and reference
        // "9876543210" produce userid=42&type=3&referenceNo=9876543210 in the query string.
        String requestUrl = String.format(urlFormat, userId, paymentType, referenceNo);
        // A POST with a null JSON body: every input travels in the query string, and the reply is
        // handled by handleRedeemResponse.
        return new JsonObjectRequest(Request.Method.POST, requestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleRedeemResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors with no networkResponse, such as a timeout or no connection, show the
                // same server message.
                if (error != null) {
                    // A networkResponse is present only when the server actually replied, so only
                    // then can its status code be checked.
                    if (error.networkResponse != null) {
                        // A 401 means the stored token was refused: the local user row is deleted
                        // so the next launch starts over, then MainActivity is opened.
                        if (error.networkResponse.statusCode == 401) {

                            //Unauthorized: remove the stored user and return to the main screen
                            AppDatabase.getInstance(getApplicationContext())
                                    .userDao()
                                    .deleteUser(userId);
                            Intent mainIntent = new Intent(Redeem.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK drops every activity in the current task,
                            // so the back button cannot return to this screen after logout.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers while sending the request, so the token is decrypted
                // fresh for each request and never kept in plain form in a field.
                Map<String, String> headers = new HashMap<>();
                //add authorization header
                headers.put("Authorization", "Bearer " + decryptToken());
                return headers;
            }
        };
    }
    //build details request for loading the minimum redeem points for each platform, current cash, and phone number (in case user has filled the details previously)
    private JsonObjectRequest buildDetailsRequest() {
        // The user id goes in the path for this GET, unlike the redeem call, which uses query
        // parameters.
        String requestUrl = "https://api.games.example/api/redeem/details/" + userId;

        /*
           Details
           - Request method: GET
           - It accepts userID and gives details about the phone number (if submitted previously), and minimum points limit for each platform
        */
        return new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {

            // Reply bodies go to handleDetailsResponse; error handling below matches the redeem
            // request, including the 401 logout.
            @Override
            public void onResponse(JSONObject response) {
                handleDetailsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null) {
                    if (error.networkResponse != null) {
                        // Same 401 path as the redeem request: delete the stored user and restart
                        // MainActivity in a cleared task.
                        if (error.networkResponse.statusCode == 401) {

                            //Unauthorized: remove the stored user and return to the main screen
                            AppDatabase.getInstance(getApplicationContext())
                                    .userDao()
                                    .deleteUser(userId);
                            Intent mainIntent = new Intent(Redeem.this, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Same Bearer header as the other two requests, built from decryptToken each time
                // Volley sends this one.
                Map<String, String> headers = new HashMap<>();
                //add authorization header
                headers.put("Authorization", "Bearer " + decryptToken());
                return headers;
            }
        };
    }
    //build request for notifications
    private JsonObjectRequest buildNotificationsRequest() {

        // History endpoint, again keyed by user id in the path.
        String requestUrl = "https://api.games.example/api/redeem/notifications/" + userId;

        /*
           Notifications
           - Request method: GET
        */
        return new JsonObjectRequest(Request.Method.GET, requestUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Each successful reply is parsed into the five parallel lists by
                // handleNotificationsResponse.
                handleNotificationsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null) {
                    if (error.networkResponse != null) {
                        // A 401 here logs out just as the details and redeem requests do.
                        if (error.networkResponse.statusCode == 401) {

                            //Unauthorized: remove the stored user and return to the main screen
                            AppDatabase.getInstance(getApplicationContext())
                                    .userDao()
                                    .deleteUser(userId);
                            Intent mainIntent = new Intent(Redeem.this, MainActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Header construction is identical across all three requests.
                Map<String, String> headers = new HashMap<>();
                //add authorization header
                headers.put("Authorization", "Bearer " + decryptToken());
                return headers;
            }
        };
    }

    //set the cash, details, and limits from response
    private void handleDetailsResponse(JSONObject response) {
        try {

            // getBoolean and the getString calls below throw JSONException when a key is missing;
            // that lands in the catch at the end, which only prints the trace, so the screen keeps
            // its old values.
            boolean isSuccess = response.getBoolean("isSuccess");
            if (isSuccess) {

                // If the user pressed submit before the details arrived, they are now told to
                // press it again, since that earlier press did nothing.
                if (submitPressed == 1) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.redeem_now), Snackbar.LENGTH_SHORT).show();
                }

                // Kept as a string in the field because the submit handler parses it again at
                // click time, which lets handleRedeemResponse reset it to "0" later.
                currentCash = response.getString("currentCash");
                String rupeePrintable = getResources().getString(R.string.rupee_symbol) + " " + currentCash;
                cashText.setText(rupeePrintable);

                upiAmount = response.getString("upiAmount");
                paypalAmount = response.getString("paypalAmount");
                paytmAmount = response.getString("paytmAmount");


                String phoneNo = response.getString("phoneNo");

                // Each label is the resource text followed by the amount and a closing
                // parenthesis.
                String paytmMinLabel = getResources().getString(R.string.paytm_min) + paytmAmount + ")";
                String upiMinLabel = getResources().getString(R.string.upi_min) + upiAmount + ")";
                String paypalMinLabel = getResources().getString(R.string.paypal_min) + paypalAmount + ")";

                paytmMinText.setText(paytmMinLabel);
                upiMinText.setText(upiMinLabel);
                paypalMinText.setText(paypalMinLabel);

                // The saved phone number is copied into the field only when it is not one of the
                // three excluded values, so a blank server value never overwrites what the user
                // sees.
                if (!phoneNo.equalsIgnoreCase("") && !phoneNo.equalsIgnoreCase("null") && !phoneNo.equalsIgnoreCase("0000000000")) {
                    phoneInput.setText(phoneNo);
                }

                // Replaces the placeholder handler; from now on every submit press reads the
                // current field values, including any change made by a later redeem response.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All four values must be plain integer strings; a decimal such as "12.5"
                        // or a missing value makes parseInt throw NumberFormatException inside
                        // this click handler.
                        int cashAmount = Integer.parseInt(currentCash);
                        int paytmMinAmount = Integer.parseInt(paytmAmount);
                        int paypalMinAmount = Integer.parseInt(paypalAmount);
                        int upiMinAmount = Integer.parseInt(upiAmount);

                        // With no method picked the user gets a prompt, and since "0" matches no
                        // case below the switch then does nothing.
                        if (paymentType.equals("0")) {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.select_payment_type), Snackbar.LENGTH_SHORT).show();
                        }

                        switch (paymentType) {
                            // PayPal: if the balance is below the PayPal minimum, only an OK
                            // dialog naming that minimum appears; otherwise a yes/no confirmation
                            // leads to submitRedeem.
                            case "1":
                                if (cashAmount < paypalMinAmount) {

                                    // Dialogs are skipped once the activity is finishing, since a
                                    // dialog needs a live window to attach to.
                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.interneticon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.redeem_min_paypal)+ " " + paypalAmount +".")
                                                .setPositiveButton(getResources().getString(R.string.ok),null).show();
                                    }
                                } else {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.tickicon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.sure_redeem))
                                                .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        // PayPal collects no reference, so the literal text
                                                        // "null" is sent as referenceNo.
                                                        referenceNo = "null";
                                                        submitRedeem();
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.no), null).show();
                                    }
                                }
                                break;
                            case "2":
                                if (cashAmount < upiMinAmount) {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.interneticon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.redeem_min_paypal) + " " + upiAmount + ".")
                                                .setPositiveButton(getResources().getString(R.string.ok), null).show();
                                    }
                                } else {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.tickicon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.sure_redeem))
                                                .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        referenceNo = "null";
                                                        submitRedeem();
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.no), null).show();
                                    }
                                }
                                break;
                            case "3":

                                // Paytm check, for example: currentCash "50" and paytmAmount "100"
                                // give 50 < 100, so the dialog shows the Paytm minimum text
                                // followed by 100 and nothing is sent.
                                if (cashAmount < paytmMinAmount) {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.interneticon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.redeem_min_paytm) + paytmAmount + ".")
                                                .setPositiveButton(getResources().getString(R.string.ok), null).show();
                                    }
                                } else {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.tickicon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.sure_redeem))
                                                .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        // The phone number is read when Yes is tapped, not
                                                        // when the dialog opens, so edits made before
                                                        // confirming are used.
                                                        referenceNo = phoneInput.getText().toString();
                                                        if (referenceNo.equals("")) {
                                                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.enter_paytm), Snackbar.LENGTH_SHORT).show();
                                                        } else if (!(referenceNo.length() >= 10 && referenceNo.length() <= 10)) {
                                                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.valid_phone), Snackbar.LENGTH_LONG).show();
                                                        } else {
                                                            submitRedeem();
                                                        }
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.no), null).show();
                                    }
                                }
                                break;
                            case "4":

                                // UPI (type "4") checks against the UPI minimum and, on confirm,
                                // sends "null" as the reference just as PayPal does.
                                if (cashAmount < upiMinAmount) {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.interneticon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.redeem_min_upi) + upiAmount + ".")
                                                .setPositiveButton(getResources().getString(R.string.ok), null).show();
                                    }
                                } else {

                                    if(!isFinishing()) {
                                        new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                                                .setTopColorRes(R.color.yellow)
                                                .setTitleGravity(Gravity.CENTER)
                                                .setMessageGravity(Gravity.CENTER)
                                                .setIcon(R.drawable.tickicon)
                                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                                .setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getResources().getString(R.string.sure_redeem))
                                                .setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // No reference is collected for UPI, so the same
                                                        // literal "null" placeholder goes into the query.
                                                        referenceNo = "null";
                                                        submitRedeem();
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.no), null).show();
                                    }
                                }
                                break;
                        }

                    }
                });

            } else {

                    // A false isSuccess is logged to Firebase Analytics as an error_log event
                    // tagged "Redeem", and the user sees a generic error; the submit button keeps
                    // its placeholder handler in this case.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("Redeem" , "err");

                    firebaseAnalytics.logEvent("error_log", firebaseBundle);

                    Snackbar.make(findViewById(android.R.id.content),
                            getResources().getString(R.string.error_snackbar),
                            Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, so the user sees no message and the placeholder
            // submit handler stays in place.
            e.printStackTrace();
        }
    }

    //set the response of the notifications and reload the layout
    private void handleNotificationsResponse(JSONObject response) {
        try {
            // A missing isSuccess or notifications key throws JSONException and drops to the
            // catch, which leaves the lists as cleared by loadHistory.
            boolean isSuccess = response.getBoolean("isSuccess");
            if (isSuccess) {

                JSONArray notificationList = response.getJSONArray("notifications");

                // An empty array hides the list and shows the no-redeem text instead; the length
                // check on its own would already cover this case.
                if (!notificationList.toString().equals("[]") && notificationList.length() > 0) {
                    for (int i = 0; i < notificationList.length(); i++) {
                        // Each array element turns into one entry across all five lists.
                        JSONObject jsonObject = notificationList.getJSONObject(i);

                        StringBuilder titleString = new StringBuilder();
                        StringBuilder statusString = new StringBuilder();
                        StringBuilder reasonString = new StringBuilder();

                        // The title is built as resource text, the redeem type, more resource
                        // text, the amount and a closing resource string, each piece separated by
                        // a space.
                        titleString.append(getResources().getString(R.string.noti_desc11)).append(" ");
                        titleString.append(jsonObject.getString("redeemType")).append(" ");
                        titleString.append(getResources().getString(R.string.noti_desc2)).append(" ");
                        titleString.append(jsonObject.getString("amount")).append(" ");
                        titleString.append(getResources().getString(R.string.noti_desc3));

                        statusString.append(getResources().getString(R.string.noti_status)).append(" ");
                        statusString.append(jsonObject.getString("status"));

                        // getString here needs both keys present in every item; a single missing
                        // key aborts the whole loop through JSONException and keeps only the items
                        // added before it.
                        String failedReason = jsonObject.getString("failedReason");
                        String date = jsonObject.getString("lastUpdatedOn");

                        // A reason line is added only for a real failure reason, so an empty value
                        // or the text "null" leaves the reason blank.
                        if (!failedReason.equalsIgnoreCase("") && !failedReason.equalsIgnoreCase("null")) {
                            reasonString.append("Reason: ").append(failedReason);
                        } else {
                            reasonString.append("");
                        }

                        // Maps the server's status text to the lowercase code passed to the
                        // adapter; a status matching no case keeps whatever label the previous
                        // item set.
                        switch (jsonObject.getString("status")) {
                            case "Pending":
                                statusLabel = "pending";
                                break;
                            case "Success":
                                statusLabel = "success";
                                break;
                            case "Failed":
                                // Failed entries also get the failed message appended, so status
                                // "Failed" with an empty failedReason gives just that message as
                                // the reason and "failed" as the code.
                                reasonString.append(getResources().getString(R.string.failed_msg));
                                statusLabel = "failed";
                                break;
                            case "Rejected":
                                statusLabel = "rejected";
                                break;
                        }

                        //add title, status, reason, status code and date to the ArrayLists
                        historyTitles.add(titleString.toString());
                        historyStatuses.add(statusString.toString());
                        historyReasons.add(reasonString.toString());
                        historyStatusCodes.add(statusLabel);
                        historyDates.add(date);

                        //reload recyclerview
                        historyAdapter = new NotificationAdapter(historyTitles, historyStatuses, historyReasons, historyStatusCodes, historyDates);
                        historyList.setAdapter(historyAdapter);

                    }
                } else {
                    // The empty-history text only appears on this branch; the payout tab hides it
                    // again.
                    historyList.setVisibility(View.GONE);
                    noRedeemText.setVisibility(View.VISIBLE);
                }
            } else {
                // A false isSuccess is logged as an error_log event tagged "Notifications" and
                // shown as a generic error, and the list stays empty.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("Notifications" , "err");

                firebaseAnalytics.logEvent("error_log", firebaseBundle);

                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.error_snackbar), Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRedeemResponse(JSONObject response) {

        try {
            // On success the balance shown drops to zero; the balance is not fetched again.
            boolean isSuccess = response.getBoolean("isSuccess");
            if (isSuccess) {

                //set 0 in text view
                cashText.setText(getResources().getString(R.string.rupee_zero));
                // The balance checked on the next submit is the one shown, so no second request is
                // sent
                currentCash = "0";

                // Shows the success dialog only while the activity is still alive.
                if(!isFinishing()) {
                    new LovelyStandardDialog(Redeem.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                            .setTopColorRes(R.color.yellow)
                            .setTitleGravity(Gravity.CENTER)
                            .setMessageGravity(Gravity.CENTER)
                            .setButtonsColorRes(R.color.colorPrimaryDark)
                            .setIcon(R.drawable.tickicon)
                            .setCancelable(false)
                            .setTitle(getResources().getString(R.string.redeem_success))
                            .setMessage(getResources().getString(R.string.redeem_success_msg))
                            .setPositiveButton(getResources().getString(R.string.ok), null)
                            .show();
                }
            } else {
                // The server's errorMessage text is both logged to analytics and shown to the user
                // as it stands.
                errorMessage = response.getString("errorMessage");

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("Redeem" , "update: " + errorMessage);

                firebaseAnalytics.logEvent("error_log", firebaseBundle);

                Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A reply that can't be parsed is logged as "server err" and shown as the
            // unable-to-reach-server message, the same text as a network error.
            e.printStackTrace();

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("Redeem" , "server err");

            firebaseAnalytics.logEvent("error_log", firebaseBundle);

            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
        }
    }

    //decrypt the bearer token using the KeystoreCipher class
    public String decryptToken() {

        // A new cipher helper is made on every call, and its keystore is loaded before each
        // decrypt.
        cryptoHelper = new KeystoreCipher();

        String ivFromPrefs;

        SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
        // The IV stored under "keyIv" must pair with the encrypted token; if no IV was saved, the
        // text "null" is passed in as the IV.
        ivFromPrefs = pref.getString("keyIv", "null");


        try {
            // loadKeyStore has to run before decryptString, because decryption uses a key kept in
            // the keystore.
            cryptoHelper.loadKeyStore();
            return cryptoHelper.decryptString(encryptedToken,ivFromPrefs);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When any keystore or crypto exception is caught, the literal text "null" is returned, so
        // the header becomes "Bearer null" and the server reply decides what happens next, for
        // example a 401 logout.
        return "null";
    }
}
