/*
 * Shows the user's referral code, referral count and reward text loaded from the backend, and lets
 * the user copy the code or share a referral link. onCreate gives the code view and share button
 * interim listeners that only show a please-wait snackbar and set shareRequestedFlag, then queues
 * the details request. handleResponse fills the views and replaces both listeners, so copying and
 * sharing work only after a successful response. Sharing reuses a short link cached in shared
 * preferences while it is younger than frequencyCap seconds; otherwise shareReferral builds a
 * Firebase dynamic link asynchronously, caches it and starts an ACTION_SEND intent.
 */
package com.melnenex.gamesapp.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Referral extends AppCompatActivity {

    /**
     * Set by handleResponse and read by the clipboard action and the share text; null until the
     * details response succeeds.
     */
    private String referralCode;
    private TextView codeView;
    private TextView countView;
    private Button shareButton;
    private String encryptedToken;
    private KeystoreCipher cryptoHelper;
    private TextView rewardView;
    /**
     * Set to 1 when the user taps the code or the share button before the details arrive;
     * handleResponse then shows the sharenow snackbar. Nothing here sets it back to 0.
     */
    private int shareRequestedFlag = 0;
    /**
     * Reward amount from the response, inserted into the shared message.
     */
    private String signUpReward;
    /**
     * Volley queue owned by this activity and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Uses the last stored user and needs at least one row, or get(-1) throws during onCreate. The
     * field encryptedToken receives the stored token, and getAuthToken decrypts that field.
     */
    private JsonObjectRequest buildDetailsRequest() {
        List<User> users = AppDatabase.getInstance(getApplicationContext()).userDao().getAll();
        String uid = users.get(users.size() - 1).getUserId();
        encryptedToken = users.get(users.size() - 1).getAuthKey();

        // The user id becomes the last path segment.
        String url = "https://app.backend.example/api/referral/details/" + uid;

        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    // Only an HTTP 401 removes the stored user with id uid and restarts
                    // MainActivity in a fresh task. A response with any other status, or an error
                    // with no network response such as a timeout, keeps the user and shows
                    // unable_server.
                    if (error.networkResponse.statusCode == 401) {
                        AppDatabase.getInstance(getApplicationContext()).userDao().deleteUser(uid);
                        Intent  intent = new Intent(Referral.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Referral.this.startActivity(intent);
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                }
            }
        }) {
            // Volley builds the headers when the request is sent; if one of the decryption errors
            // listed below is thrown, the map is returned without an Authorization header.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        // Opens HowToPlay on top of this screen, so Back returns here.
        ImageView how_to_play = findViewById(R.id.btHowToPlay);
        how_to_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Referral.this, HowToPlay.class);
                startActivity(intent);
            }
        });

        codeView = findViewById(R.id.tvReferralCode);
        countView = findViewById(R.id.tvReferralCount);
        shareButton = findViewById(R.id.btReferralShare);
        ImageView iv = findViewById(R.id.ivreferralback);
        rewardView = findViewById(R.id.tvReferralText);

        // Interim listener until handleResponse installs the copy action; a tap only records that
        // the user asked.
        codeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                shareRequestedFlag = 1;
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Also an interim listener; handleResponse replaces it with the real share logic, and taps
        // made before then do not start a share.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                shareRequestedFlag = 1;
            }
        });

        // The details request is the only request this screen queues, and it is sent as soon as
        // the views are wired.
        requestQueue = Volley.newRequestQueue(getBaseContext());
        requestQueue.add(buildDetailsRequest());
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so the details request is not processed after
        // the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Builds a long dynamic link whose target carries referralCode as a query parameter, then asks
     * Firebase to shorten it. The callback runs when the shortening task finishes. On failure
     * nothing is shown or stored: with no cached link the next tap tries again, and an older
     * cached link stays in place under the new referral_time and is reused.
     */
    public void shareReferral(){
        DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink();
        dynamicLink.setLink(Uri.parse("https://www.app.backend.example/?referral=" + referralCode));
        dynamicLink.setDomainUriPrefix("https://links.backend.example");
        DynamicLink.AndroidParameters.Builder androidParams = new DynamicLink.AndroidParameters.Builder(getApplicationContext().getPackageName());
        androidParams.setMinimumVersion(1);
        dynamicLink.setAndroidParameters(androidParams.build());
        dynamicLink.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());
        dynamicLink.setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build());
        // buildDynamicLink produces the long link locally; the variable holding it is then passed
        // as the long link to shorten.
        Uri shortLink = dynamicLink.buildDynamicLink().getUri();
        DynamicLink.Builder shortLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        shortLinkBuilder.setLongLink(shortLink);
        shortLinkBuilder.buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                if (task.isSuccessful()) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle bundle = new Bundle();
                    // The event is logged under the name error_log with the key Referral, the same
                    // event name used for failures.
                    bundle.putString("Referral","Share Button Click");
                    firebaseAnalytics.logEvent("error_log", bundle);

                    // The short link is cached under referral_link, so later taps within
                    // frequencyCap seconds can reuse it without another network call.
                    Uri shortLink = Objects.requireNonNull(task.getResult()).getShortLink();
                    SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
                    pref.edit().putString("referral_link", String.valueOf(shortLink)).apply();
                    try {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // Message layout: referral_copy1, the link, referral_copy2, the code
                        // wrapped in asterisks, referral_copy3, signUpReward and referral_copy4,
                        // separated by spaces.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.referral_copy1) + " " + shortLink + " " + getResources().getString(R.string.referral_copy2) + " *" + referralCode + "* " + getResources().getString(R.string.referral_copy3) + " " + signUpReward + " " + getResources().getString(R.string.referral_copy4));
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_app), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Keys are read in order, so a missing referralCount, for example, leaves the views unchanged
     * and the interim listeners in place, while referralCode has already been stored. The
     * JSONException is only printed.
     */
    private void handleResponse(JSONObject response) {
        try {
            Boolean success = response.getBoolean("isSuccess");
            if (success) {
                // Acknowledges a tap made while loading; the share still needs another tap.
                if(shareRequestedFlag == 1) {
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.sharenow), Snackbar.LENGTH_SHORT).show();
                }
                referralCode = response.getString("referralCode");
                String count = response.getString("referralCount");
                String refUserReward = response.getString("referredUserReward");
                // signUpReward is kept in a field because the share message, built later, needs
                // it.
                signUpReward = response.getString("signUpUserReferralReward");
                String reward_txt = getResources().getString(R.string.referral1) + " " + refUserReward + " " + getResources().getString(R.string.referral2) + " " + signUpReward + " " + getResources().getString(R.string.referral3);
                rewardView.setText(reward_txt);
                codeView.setText(referralCode);
                // Replaces the interim listener. The clipboard service can be null, in which case
                // only the snackbar appears.
                codeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("referral", referralCode);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.referral_copied), Snackbar.LENGTH_SHORT).show();
                    }
                });
                String users_referred = getResources().getString(R.string.users_referred) + " " + count;
                countView.setText(users_referred);
                // Replaces the interim listener with the cached-link logic. Timestamps are in
                // seconds. Example: referral_time 1000 and a tap at 5000 give an elapsed time of
                // 4000, below 10000, so the cached link is shared directly; a tap at 12000 gives
                // 11000, so a new link is made.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
                        String shortLink = pref.getString("referral_link","null");
                        // The text "null" marks that no link has been cached yet; the time is
                        // stored before the asynchronous link build starts.
                        if(shortLink.equals("null")) {
                            long ts = System.currentTimeMillis()/1000L;
                            pref.edit().putLong("referral_time", ts).apply();
                            shareReferral();
                        }else{
                            long prevLinkTimestamp = pref.getLong("referral_time", 0L);
                            long currentTime = System.currentTimeMillis()/1000L;
                            // A cached link without a stored time is treated as expired.
                            if (prevLinkTimestamp <= 0) {
                                shareReferral();
                                pref.edit().putLong("referral_time", currentTime).apply();

                            }else {
                                long elapsed = currentTime - prevLinkTimestamp;
                                // Seconds after which a fresh short link is generated
                                long frequencyCap = 10000;
                                if (elapsed >= frequencyCap) {
                                    pref.edit().putLong("referral_time", currentTime).apply();
                                    shareReferral();
                                }else{
                                    // Shares the cached link with the same message layout used in
                                    // shareReferral.
                                    Intent sharingIntent = new Intent();
                                    sharingIntent.setAction(Intent.ACTION_SEND);
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.referral_copy1) + " " + shortLink + " " + getResources().getString(R.string.referral_copy2) + " *" + referralCode + "* " + getResources().getString(R.string.referral_copy3) + " " + signUpReward + " " + getResources().getString(R.string.referral_copy4));
                                    sharingIntent.setType("text/plain");
                                    startActivity(sharingIntent);
                                }
                            }
                        }
                    }
                });

            } else {
                // When isSuccess is false, errorMessage is logged to analytics with a "det: "
                // prefix and also shown to the user; if the key is absent, the JSONException skips
                // both.
                String errMsg = response.getString("errorMessage");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Referral","det: " + errMsg);
                firebaseAnalytics.logEvent("error_log", bundle);
                Snackbar.make(findViewById(android.R.id.content), errMsg, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts encryptedToken with the IV stored under "keyIv". Keystore loading errors
     * return the text "null", and the other crypto exceptions propagate to getHeaders.
     */
    public String getAuthToken() throws NoSuchProviderException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
        // A new cipher is created on every header build, and the field keeps the latest instance.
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
