/*
 * Shows a settings screen: a RecyclerView with one header row followed by five option rows, each
 * opening a dialog, another activity or the store listing. Choosing a language sends an authorized
 * POST through a Volley queue that is created in bindViews and stopped in onDestroy. The user id
 * and encrypted auth key come from the last row of the local user table, and the key is decrypted
 * with a keystore cipher and a saved IV only when Volley asks for headers. On success the locale
 * is switched, saved under "language" and Home restarts in a cleared task, while a 401 deletes the
 * stored user and returns to MainActivity. A banner ad is set up half a second after creation when
 * the stored banner id carries the "fb-" prefix.
 */
package com.melnenex.gamesapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.melnenex.gamesapp.R;
import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.KeystoreCipher;
import com.melnenex.gamesapp.utils.LoginState;
import com.melnenex.gamesapp.utils.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    private Handler handler;
    private View bannerView;
    private List<LoginState> menuItems;
    private LinearLayout bannerContainer;
    private KeystoreCipher cryptoHelper;
    /**
     * Auth key of the most recent stored user, set by buildLanguageRequest and read later by
     * getAuthToken when Volley builds the headers, so it must be set before the request is queued.
     */
    private String encryptedToken;
    /**
     * Banner placement id from preferences, "none" when the key is absent; the delayed runnable
     * strips its three-character prefix in place.
     */
    private String bannerAdId;
    /**
     * Code picked in the language dialog, used both in the request URL and in
     * handleLanguageResponse; the locale applied on success is whatever this field holds when the
     * response arrives.
     */
    private String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // bindViews must run first, because it creates the request queue and finds the
        // RecyclerView that setupRecyclerView fills.
        bindViews();
        setupBackButton();
        setupRecyclerView();
        setupBannerAd();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so a language request still queued is not sent
        // after the activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void bindViews() {
        backButton = findViewById(R.id.ivBack);
        recyclerView = findViewById(R.id.recyclerView);
        requestQueue = Volley.newRequestQueue(getBaseContext());
    }

    private void setupRecyclerView() {
        // menuItems must exist before the adapter is attached, since getItemCount and
        // onBindViewHolder read the list directly.
        buildMenuItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        OptionsAdapter adapter = new OptionsAdapter();

        recyclerView.setAdapter(adapter);
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupBannerAd() {
        SharedPreferences sharedPref = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // With the default "none" there is no "fb-" prefix, so no ad view is created and this code
        // never makes the container visible.
        bannerAdId = sharedPref.getString("bannerad2", "none");
        bannerContainer= findViewById(R.id.banner_container);
        handler = new Handler();
        // The Handler is created on the main thread, so the runnable runs there 500 ms after
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Facebook banner ids carry an "fb-" prefix
                if (bannerAdId.contains("fb-")){
                    // Example: "fb-123" becomes "123", the id passed to AdView; substring(3)
                    // always drops the first three characters, so the prefix is expected at the
                    // start.
                    bannerAdId = bannerAdId.substring(3);
                    AdView adView = new AdView(Settings.this, bannerAdId, AdSize.BANNER_HEIGHT_50);
                    // The view is added before loading; only onAdLoaded makes the container
                    // visible, so a failed load leaves it as the layout set it.
                    bannerContainer.addView(adView);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            bannerContainer.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                    adView.loadAd();

                }else{
                    View fallbackView = bannerView;

                }

            }
        }, 500);

    }

    /**
     * The order of this list sets the row positions. With the header at position 0,
     * onMenuItemClicked's cases 1 to 5 follow this order, so reordering rows means changing both
     * places.
     */
    private void buildMenuItems() {
        // Each row uses LoginState only for its message text and icon resource.
        this.menuItems = new ArrayList();
        LoginState menuItem=new LoginState();
        menuItem.setMessage(getString(R.string.change_language));
        menuItem.setIcon(R.drawable.change_language_icon);
        this.menuItems.add(menuItem);


        menuItem=new LoginState();
        menuItem.setMessage(getString(R.string.help));
        menuItem.setIcon(R.drawable.howto_icon);
        this.menuItems.add(menuItem);


        menuItem=new LoginState();
        menuItem.setMessage(getString(R.string.rate_us_on_play_store));
        menuItem.setIcon(R.drawable.rateus);
        this.menuItems.add(menuItem);

        menuItem=new LoginState();
        menuItem.setMessage(getString(R.string.terms_and_conditions));
        menuItem.setIcon(R.drawable.privacypolicy);
        this.menuItems.add(menuItem);

        menuItem=new LoginState();
        menuItem.setMessage(getString(R.string.privacy_policy));
        menuItem.setIcon(R.drawable.privacypolicy);
        this.menuItems.add(menuItem);
    }

    class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Position 0 is the header type and every other position is the item type.
         */
        private static final int TYPE_HEADER =0;
        private static final int TYPE_ITEM=1;
        @Override
        public int getItemViewType(int position) {
            if (position==0) {
                return TYPE_HEADER;
            }

            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // One extra row for the header
            return menuItems.size()+1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEADER) {
                View headerView=LayoutInflater.from(Settings.this).inflate(R.layout.header_side_settings, parent, false);
                return new HeaderHolder(headerView);
            } else  {
                View rowView = LayoutInflater.from(Settings.this).inflate(R.layout.list_group, parent, false);
                return new ItemHolder(rowView);
            }

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {

            // No data is bound to the header row; it shows as inflated.
            if (holder instanceof HeaderHolder) {

            } else {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Position 0 is the header, so menu items start at 1
                LoginState menuItem = menuItems.get(pos-1);
                itemHolder.labelView.setText(menuItem.getMessage());
                itemHolder.iconView.setImageResource(menuItem.getIcon());
                // SRC_IN keeps only the drawable's shape and fills it with the yellow color
                // resource.
                itemHolder.iconView.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.yellow), PorterDuff.Mode.SRC_IN);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is read at click time and includes the header offset, so
                        // the first menu row reports 1 to match case 1; during a layout change it
                        // can be NO_POSITION (-1), which matches no case.
                        onMenuItemClicked(holder.getAdapterPosition());
                    }
                });

            }
        }

        class HeaderHolder extends RecyclerView.ViewHolder {
           MaterialButton signButton;
            TextView userView;
            TextView versionView;

            HeaderHolder(View headerView) {
                super(headerView);
                signButton=  headerView.findViewById(R.id.btSign);
                userView=headerView.findViewById(R.id.tvUser);
                versionView=headerView.findViewById(R.id.tvVersion);
            }

        }

        class ItemHolder extends RecyclerView.ViewHolder {
            final TextView labelView;
            final ImageView iconView;
            public ItemHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.lblListHeader);
                iconView = itemView.findViewById(R.id.img_simbol);
                LinearLayout rowLayout = itemView.findViewById(R.id.lin_row);

            }
        }

    }

    private void openTerms(){


        Intent intent = new Intent(this, Terms.class);

        startActivity(intent);
    }
    private void openPrivacy(){

        Intent intent = new Intent(this, Privacy.class);

        startActivity(intent);
    }
    private void rateApp() {
        // Skips the launch while the activity is closing.
        if (!isFinishing()) {
            // The market URI targets this app's own package; if nothing can handle it,
            // startActivity throws ActivityNotFoundException and a Snackbar shows instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.play_not_found), Snackbar.LENGTH_LONG).show();
            }

        }
    }
    private void showLanguageDialog() {
        // Options are parsed from the languages string array each time the dialog opens.
        LanguageAdapter adapter = new LanguageAdapter(this, buildLanguageOptions());
        LovelyChoiceDialog dialog = new LovelyChoiceDialog(this);
        dialog.setTopColorRes(R.color.yellow);
        dialog.setTitle(getResources().getString(R.string.select_language));
        dialog.setTitleGravity(Gravity.CENTER);
        dialog.setIcon(R.drawable.change_language);
        dialog.setCancelable(true);
        // Selecting an item only stores its code and sends the request; the locale changes later,
        // in handleLanguageResponse, and only when the server reports success.
        dialog.setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<LanguageOption>() {
                    @Override
                    public void onItemSelected(int which, final LanguageOption item) {
                        languageCode=item.code;
                        sendLanguageRequest();

                    }
                });

        dialog.show();
    }
    private void sendLanguageRequest() {
        JsonObjectRequest request = buildLanguageRequest();
        // A null request means no user is stored and the activity has already started MainActivity
        // and finished.
        if (request != null) {
            requestQueue.add(request);
        }
    }
    private JsonObjectRequest buildLanguageRequest() {
        List<User> userList=   AppDatabase.getInstance(getApplicationContext()).userDao().getAll();
        // An empty user table means there is no session, so the screen goes to MainActivity
        // instead of sending anything.
        if (userList.size()==0){

            Intent intent = new Intent(this, MainActivity.class);

            startActivity(intent);
            finish();
            return null;
        }
        // The last row of the list is taken as the current user; its id and auth key are read from
        // the same row.
        final String userId = userList.get(userList.size() - 1).getUserId();
        encryptedToken= userList.get(userList.size() - 1).getAuthKey();
        // Id and language code travel as query parameters; the POST body is empty because the JSON
        // request argument is null.
        String url = "https://games.example/api/login/changelanguage?userid=" + userId+"&language="+languageCode;

        JsonObjectRequest request = new JsonObjectRequest ( Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLanguageResponse(response);
            }
        },   new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error other than a 401, such as no connectivity or a timeout, shows the
                // generic server message.
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        if (networkResponse.statusCode == 401) {
                            // Session rejected: drop the stored user and go back to login
                            AppDatabase.getInstance(getApplicationContext()).userDao().deleteUser(userId);

                            Intent intent = new Intent(Settings.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK clears the existing back stack, so Back
                            // cannot return to this screen after the stored user has been deleted.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        else {
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server), Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        }

        ) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it performs the request, so decryption runs then,
                // using whatever encryptedToken holds at that moment.
                headers.put("Authorization", "Bearer " + getAuthToken());


                return headers;
            }

        };

        return request;

    }
    public String getAuthToken() {
        // A new cipher is built on every call, and the keystore is loaded before decrypting.
        cryptoHelper = new KeystoreCipher();
        SharedPreferences sharedPref = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        // The IV saved under "keyIv" must be the one used when the key was encrypted; when it is
        // absent, the text "null" is passed instead.
        String savedIv = sharedPref.getString("keyIv", "null");


        try {
            cryptoHelper.loadKeyStore();
            return cryptoHelper.decryptString(encryptedToken, savedIv);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when any of the four caught exceptions occurs, so the header then reads "Bearer
        // null".
        return  "null";
    }
    private void onMenuItemClicked(int pos){
        // Positions follow buildMenuItems shifted by the header: 1 language, 2 help, 3 rate, 4
        // terms, 5 privacy; the header at 0 and any other value do nothing.
        switch (pos){

            case 1:
                showLanguageDialog();
                break;
            case 2:
                Intent intent = new Intent(this, HowToPlay.class);
                startActivity(intent);
                break;
            case 3:
                rateApp();
                break;
            case 4:
                openTerms();
                break;
            case 5:
                openPrivacy();
                break;
        }
    }
    private List<LanguageOption> buildLanguageOptions() {
        List<LanguageOption> languagesOptions = new ArrayList<>();
        // Each entry is "name%code"
        String[] myResArray = getResources().getStringArray(R.array.languages);
        for (String s : myResArray) {
            // Example: "English%en" gives name "English" and code "en"; LanguageOption takes the
            // code first, hence details[1] before details[0]. An entry without "%" throws
            // ArrayIndexOutOfBoundsException, and any parts after the second are ignored.
            String[] details = s.split("%");
            languagesOptions.add(new LanguageOption(details[1],details[0]));
        }
        return languagesOptions;
    }
    /**
     * Language code with its display name, both fixed at construction.
     */
    public class LanguageOption {
        public final String code;
        public final String name;

        LanguageOption(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            return "LanguageOption{" +
                    "description='" + name + '\'' +
                    ", amount='" + code + '\'' +

                    '}';
        }
    }

    public static class LanguageAdapter extends ArrayAdapter<LanguageOption> {
        LanguageAdapter(Context context, List<LanguageOption> languageOptions) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, languageOptions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
            // for each inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_language_option, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LanguageOption item = getItem(position);
            holder.nameView.setText(item.name);
            holder.codeView.setText(item.code);

            return convertView;
        }

        private static final class ViewHolder {
            TextView nameView;
            TextView codeView;


            ViewHolder(View view) {

                nameView = view.findViewById(R.id.name);
                codeView = view.findViewById(R.id.code);
            }
        }
    }

    private void handleLanguageResponse(JSONObject response) {
        try {
            // getBoolean throws JSONException when isSuccess is missing or cannot be read as a
            // boolean, which lands in the catch below.
            Boolean isSuccess = response.getBoolean("isSuccess");
            if (isSuccess) {
                // Applies the language code currently stored in the field, not a copy captured
                // with the request.
                changeLanguage(languageCode);

            } else {

                // When isSuccess is false, errorMessage is required; if it is missing, the same
                // catch handles it. Otherwise the text is logged as an error_log analytics event
                // and shown to the user.
                String errorMsg = response.getString("errorMessage");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Settings", "convert: " +errorMsg);
                firebaseAnalytics.logEvent("error_log", bundle);
                Snackbar.make(findViewById(android.R.id.content), errorMsg,  Snackbar.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed responses are logged with a fixed "server err" value and show the generic
            // server message.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("Settings", "server err" );
            firebaseAnalytics.logEvent("error_log", bundle);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.unable_server),  Snackbar.LENGTH_LONG).show();
        }
    }
    public void changeLanguage(String lang){
        // A Locale built from the bare code becomes the process default, and the base context's
        // resources are updated so that strings loaded afterward, such as the toast below, use it.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        Toast.makeText(this, getResources().getString(R.string.welcome), Toast.LENGTH_SHORT).show();
        SharedPreferences prefs = getSharedPreferences("sharedpref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved in the same "sharedpref" file that holds the banner id and key IV; apply writes to
        // disk in the background.
        editor.putString("language", lang);
        editor.apply();
        // Home is started with NEW_TASK and CLEAR_TASK, so its task is rebuilt from scratch under
        // the new locale.
        Intent intent = new Intent(this, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
}
