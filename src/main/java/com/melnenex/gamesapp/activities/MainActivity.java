/*
 * Signs a user in with a Google account and registers that account with the app's backend before
 * handing off to the Home screen. setupUi wires up the privacy link, a Volley queue, the Firebase
 * messaging token and the sign-in button. The button starts the Google sign-in activity, whose
 * result returns through onActivityResult to handleSignInResult, which fills the account fields
 * and queues the register request. handleLoginResponse turns the JSON reply into one of three
 * outcomes: a blocked-account dialog, or a stored and encrypted user record followed by the
 * referral dialog for new users or a jump to Home for returning ones. The shared progressDialog is
 * shown at the button press and dismissed at whichever step ends the flow, and the "sharedpref"
 * preferences file carries tokens, language and flags between the steps.
 */
package com.melnenex.gamesapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.melnenex.gamesapp.utils.UserDbTasks;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in activity; onActivityResult handles only results carrying this
     * same value, so the two must stay in step.
     */
    private static final int RC_SIGN_IN=30;
    private RequestQueue requestQueue;
    /**
     * Both are overwritten with URL-encoded values inside createRegisterRequest, so after that
     * call they no longer hold the raw token and language code.
     */
    private String firebaseToken,language;
    private GoogleSignInClient googleSignInClient;
    private String userName;
    private String userEmail;
    /**
     * googleId and referralCode are likewise replaced by their URL-encoded forms when the requests
     * are built; authToken holds the plain server token set in handleLoginResponse and is the
     * value the referral request sends.
     */
    private String  googleId,idToken,accessToken,userId,authToken,referralCode;
    /**
     * One progress dialog is shared across the whole sign-in flow; it is created in setupUi, so
     * every method that shows or dismisses it needs setupUi to have run first.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so handleReferralResponse can close the referral dialog once the code is accepted.
     */
    private AlertDialog referralDialog;
    SharedPreferences preferences;
    private KeystoreCipher cryptoHelper;
    /**
     * appVersion is sent with registration and is URL-encoded in place; errorMessage holds the
     * last server error text shown to the user.
     */
    private String appVersion="1.0",errorMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in result is handled here; other request codes just reach the
        // superclass. The returned task carries either the account or the failure, and
        // handleSignInResult unpacks it.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
        // A missing "policy" entry counts as 1, so a first launch sets up the UI. Any other stored
        // value leaves the layout without listeners and leaves requestQueue, progressDialog and
        // the sign-in client null, which is why onDestroy checks requestQueue for null.
        int terms=sharedPreferences.getInt("policy",1);
        if(terms==1) {
            setupUi();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds a readable device label. The prefix check is case-sensitive: a manufacturer "maker"
     * with model "maker x1" gives "Maker X1", while model "x1" gives "Maker x1", since in that
     * branch only the manufacturer is capitalized.
     */
    private static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start or after any whitespace and leaves other characters
     * unchanged. A non-letter does not clear the flag, so "model 4a" becomes "Model 4A": the space
     * sets the flag, '4' is copied as is, and 'a' is the first letter seen after it. Empty or null
     * input is returned as given.
     */
    private static String capitalizeWords(String string){
        if (android.text.TextUtils.isEmpty(string)) {
            return string;
        }
        char[] arr = string.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // The continue skips the append below, so the uppercased letter is not added a second
            // time.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    private JsonObjectRequest createRegisterRequest(){
        String osVersion=Build.VERSION.RELEASE;
        String deviceName=getDeviceName();
        // The Firebase token is read from preferences, not from the field, so a token saved by
        // setupUi's listener in an earlier run is used; "none" is sent when nothing has been saved
        // yet.
        preferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
        firebaseToken= preferences.getString("firebaseToken","none");
        // The raw email is the fallback if encoding throws. Each value is URL-encoded because it
        // is spliced into the query string; a null name becomes an empty string instead of being
        // passed to the encoder.
        String encodedEmail=userEmail;
        try {
            encodedEmail= URLEncoder.encode(userEmail,"utf-8");
            if(userName == null) {
                userName ="";
            }else{
                userName = URLEncoder.encode(userName,"utf-8");
            }
            googleId= URLEncoder.encode(googleId,"utf-8");
            osVersion= URLEncoder.encode(osVersion,"utf-8");
            appVersion=URLEncoder.encode(appVersion,"utf-8");
            deviceName=URLEncoder.encode(deviceName,"utf-8");
            firebaseToken=URLEncoder.encode(firebaseToken,"utf-8");
            // Language defaults to "en" when the preferences hold no entry.
            language= preferences.getString("language","en");
            language=URLEncoder.encode(language,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics=new DisplayMetrics();
        // Reads the pixel size of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height=displayMetrics.heightPixels;
        int width=displayMetrics.widthPixels;
        // Height then width in pixels, e.g. a 2340x1080 screen gives "2340_1080".
        String pixels=String.valueOf(height)+"_"+String.valueOf(width);
        // The request body is null; all data travels as query parameters, and the server's JSON
        // reply goes to handleLoginResponse.
        String url="https://games.example/api/login/register?emailid="+encodedEmail+"&name="+userName+"&googleUid="+googleId+"&token="+idToken+"&appversion="+appVersion+"&deviceos="+osVersion+"&deviceinfo="+deviceName+"&firebasetoken="+firebaseToken+"&pixels="+pixels+"&language="+language;
        return new JsonObjectRequest(Request.Method.POST 
           , url 
           , null 
           , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLoginResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the progress dialog shown at sign-in start is
                // closed, leaving the get-started button usable again.
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+accessToken);
                return headers;
            }
        };
    }

    private JsonObjectRequest createReferralRequest(){

        try {
            // The typed code is URL-encoded in place before it goes into the query string.
            referralCode= URLEncoder.encode(referralCode,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Takes the last row returned by getAll as the current user, so at least one stored row is
        // needed; an empty list makes get(-1) throw. The auth key read here is what
        // handleLoginResponse stored, which is the encrypted token when encryption succeeded.
        List<User> list= AppDatabase.getInstance(getApplicationContext()).userDao().getAll();
        userId=list.get(list.size()-1).getUserId();
        accessToken=list.get(list.size()-1).getAuthKey();

        // Sends the user id and code; the reply is handled by handleReferralResponse.
        String url="https://games.example/api/referral/update?userid="+userId+"&referralcode="+referralCode;
        return new JsonObjectRequest(Request.Method.POST 
           , url 
           , null 
           , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleReferralResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the register error path, the progress dialog is left alone and the
                // referral dialog stays open for another try.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){

                Map<String, String> headers = new HashMap<>();
                // Sends authToken, the plain token saved in handleLoginResponse, not the stored
                // key.
                headers.put("Authorization", "Bearer "+authToken);
                return headers;
            }
        };
    }

    private void submitReferral(){
        requestQueue.add(createReferralRequest());
    }

    /**
     * Asks a new user for an optional referral code. Back presses and outside taps cannot dismiss
     * it, so only its two buttons leave it.
     */
    private void showReferralDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        final View registration= LayoutInflater.from(MainActivity.this).inflate(R.layout.custom_registration_google,null,false);
        builder.setView(registration);
        final EditText referralInput=registration.findViewById(R.id.etCustomRegistrationReferral);
        Button loginButton=registration.findViewById(R.id.btCustomRegistrationLogin);
        Button cancel=registration.findViewById(R.id.btCustomRegistrationCancel);
        // A code saved under "referred_user_code" prefills the field; the default string "null",
        // in any letter case, means nothing was saved.
        String refCode=getSharedPreferences("sharedpref",MODE_PRIVATE)
           .getString("referred_user_code","null");
        if(!refCode.equalsIgnoreCase("null")){
            referralInput.setText(refCode);
        }
        builder.setCancelable(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is lowercased before sending. An empty code is treated like Cancel and
                // goes straight to Home.
                referralCode=referralInput.getText().toString().toLowerCase();
                if(referralCode.equals("")) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(MainActivity.this, Home.class);
                    startActivity(intent);
                    finish();

                } else {
                    submitReferral();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Stored so handleReferralResponse can dismiss this dialog after a successful submit.
        referralDialog = dialog;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowing is checked because earlier steps may already have closed the progress
                // dialog.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Intent intent=new Intent(MainActivity.this, Home.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private void submitRegistration(){

        requestQueue.add(createRegisterRequest());
    }

    public void setupUi(){
        SpannableString spannableString = new SpannableString("By Signing up, you agree to our Privacy Policy");
        ClickableSpan clickableSpan = new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                // Opens the policy page in whichever app handles a view intent for that address.
                Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://games.example/app/privacypolicy"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.white));
            }
        };
        // The clickable range 32 to 46 covers exactly "Privacy Policy": "By Signing up, you agree
        // to our " is 32 characters and "Privacy Policy" adds 14. If the sentence changes, these
        // offsets must change too.
        spannableString.setSpan(clickableSpan,32,46,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView terms=findViewById(R.id.tvTerms);
        terms.setText(spannableString);
        // LinkMovementMethod is what makes the span respond to taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        // The queue must exist before any request is added; both submit methods rely on this line
        // having run.
        requestQueue= Volley.newRequestQueue(getBaseContext());
        // The token is fetched asynchronously and saved to preferences, where
        // createRegisterRequest reads it; binding the listener to this activity removes it when
        // the activity stops. The device is also subscribed to the "all" messaging topic.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult) {
                firebaseToken=instanceIdResult.getToken();
                SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("firebaseToken",firebaseToken);
                editor.apply();
                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("all");
            }
        });
        progressDialog=new ProgressDialog(MainActivity.this);
        progressDialog.setCancelable(false);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
           .requestEmail()
           .requestIdToken(getString(R.string.default_web_client_id))
           .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.ivGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up through the sign-in activity and registration until
                // a later step dismisses it.
                progressDialog.setMessage(getResources().getString(R.string.signing_msg));
                progressDialog.show();
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });
    }

    /**
     * On success it closes both dialogs and moves to Home. On failure it logs the server message
     * under the "Main" key, shows it, and leaves the referral dialog open. A reply missing
     * "isSuccess", or on failure "errorMessage", throws JSONException, and the generic server
     * error is shown.
     */
    private void handleReferralResponse(JSONObject response){
        try {
            Boolean status = response.getBoolean("isSuccess");

            if (status) {
                Snackbar.make(findViewById(android.R.id.content), "Successfully submitted", Snackbar.LENGTH_LONG).show();
                progressDialog.dismiss();
                referralDialog.dismiss();
                startActivity(new Intent(MainActivity.this, Home.class));
                finish();
            } else {
                errorMessage = response.getString("errorMessage");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                Bundle bundle = new Bundle();
                bundle.putString("Main", "ref det: " + errorMessage);
                firebaseAnalytics.logEvent("error_log", bundle);
                Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
            FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(getApplicationContext());

            Bundle bundle=new Bundle();
            bundle.putString("MainActivity","server err");
            firebaseAnalytics.logEvent("error_log",bundle);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which lands in
            // the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The display name may be null; createRegisterRequest turns a null name into an empty
            // string.
            userName= Objects.requireNonNull(account).getDisplayName();
            userEmail=account.getEmail();
            googleId=account.getId();
            idToken=account.getIdToken();
            SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
            // Name and email are saved to preferences before registration starts.
            sharedPreferences.edit().putString("user_name",userName).apply();
            sharedPreferences.edit().putString("user_email",userEmail).apply();
            // Registration starts only after every field it reads has been set above.
            submitRegistration();
        } catch (ApiException e) {
            // A failure closes the progress dialog, logs an analytics event, and shows both a
            // toast with the exception and a short snackbar.
            Toast.makeText(this,"Api: "+e,Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle=new Bundle();
            bundle.putString("MainActivity","Login Failed");
            firebaseAnalytics.logEvent("error_log",bundle);
            Snackbar.make(findViewById(android.R.id.content), "Login failed", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this,"Api Ex: "+connectionResult,Toast.LENGTH_LONG).show();
    }

    /**
     * Parses the register reply in a fixed order: "isSuccess", then "isBlocked", then the policy
     * flag, user id, token and "isNewuser". A missing key throws JSONException, which closes the
     * progress dialog and shows the generic server error. Steps finished before the missing key,
     * such as preference writes, stay in place.
     */
    private void handleLoginResponse(JSONObject response){
        try {

            Boolean status = response.getBoolean("isSuccess");

            if (status) {

                Boolean isBlockedUser=response.getBoolean("isBlocked");
                if(isBlockedUser){
                    progressDialog.dismiss();
                    FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(getApplicationContext());

                    Bundle bundle=new Bundle();
                    bundle.putString("MainActivity","Blocked Account");
                    firebaseAnalytics.logEvent("error_log",bundle);
                    // A blocked account is signed out of Google first, so the next button press
                    // shows the account picker again. The dialog appears only after sign-out
                    // completes, and only if the activity is not finishing.
                    googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(!isFinishing()) {
                                final LovelyStandardDialog errorDialog = new LovelyStandardDialog(MainActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                                errorDialog.setTopColorRes(R.color.yellow)
                                   .setTitleGravity(Gravity.CENTER)
                                   .setMessageGravity(Gravity.CENTER)
                                   .setIcon(R.drawable.blockicon)
                                   .setButtonsColorRes(R.color.colorPrimaryDark)
                                   .setCancelable(false)
                                   .setTitle(getResources().getString(R.string.blocked))
                                   .setMessage(getResources().getString(R.string.blocked_messgge))
                                   .setPositiveButton(getResources().getString(R.string.contact_us), new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {

                                           // The contact button opens a mail chooser; the scheme
                                           // and the address both come from string resources.
                                           Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getResources().getString(R.string.mailto), getResources().getString(R.string.emailid), null));
                                           startActivity(Intent.createChooser(intent, getResources().getString(R.string.contact_us)));
                                       }
                                   })
                                   .show();

                            }
                        }
                    });

                }else {
                    // The server flag is copied to the "updateprivacy" preference; 1 stores 1, and
                    // any other value stores 0.
                    int isPolicyAccepted=response.getInt("isPolicyAccepted");
                    if(isPolicyAccepted==1){
                        SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
                        sharedPreferences.edit().putInt("updateprivacy",1).apply();
                    }else{
                        SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
                        sharedPreferences.edit().putInt("updateprivacy",0).apply();
                    }
                    User user = new User();
                    user.setUserEmail(userEmail);
                    user.setUserId(response.getString("userId"));
                    // The plain token is set first. If encryption below throws, the record keeps
                    // this value and authToken is not updated.
                    user.setAuthKey(response.getString("token"));

                    cryptoHelper=new KeystoreCipher();
                    try {

                        // Prepares the keystore cipher under a fixed alias, then replaces the key
                        // with the encrypted token. The IV from this encryption is saved as Base64
                        // under "keyIv".
                        cryptoHelper.initCipher("MYALIAS");
                        user.setAuthKey(cryptoHelper.encryptString(response.getString("token")));
                        SharedPreferences sharedPreferences=getSharedPreferences("sharedpref",MODE_PRIVATE);
                        sharedPreferences.edit().putString("keyIv",cryptoHelper.getIvBase64()).apply();
                        authToken = response.getString("token");

                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    }

                    // The user row is written asynchronously; createReferralRequest later reads
                    // the last row of the same table.
                    UserDbTasks.insertUserAsync(AppDatabase.getInstance(getApplicationContext()), user);
                    Boolean isNewUser = response.getBoolean("isNewuser");
                    // New users get the referral dialog, with the progress dialog still showing
                    // behind it. Returning users go straight to Home, and this activity finishes
                    // so back does not return to sign-in.
                    if (isNewUser) {
                        showReferralDialog();
                    } else {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Intent intent = new Intent(MainActivity.this, Home.class);
                        startActivity(intent);
                        finish();

                    }

                }

            } else {

                // A rejected login logs the server message under the "Main" key with an "auth: "
                // prefix, closes the progress dialog and shows the message.
                errorMessage = response.getString("errorMessage");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                Bundle bundle = new Bundle();
                bundle.putString("Main", "auth: " + errorMessage);
                firebaseAnalytics.logEvent("error_log", bundle);
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();

            }

        }catch (JSONException e){
            e.printStackTrace();
            progressDialog.dismiss();
            FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle=new Bundle();
            bundle.putString("MainActivity","server err");
            firebaseAnalytics.logEvent("error_log",bundle);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
        }
    }

}
