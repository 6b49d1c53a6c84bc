/*
 * Runs a libGDX plane game inside an Android activity and ties each paid round to a remote
 * account. Assets load asynchronously behind a loading screen, then the player moves between menu
 * screens while the server's details response decides the next step. When plays remain, a
 * reduce-chances call returns a token that becomes the proof sent back with any coins won. When no
 * plays remain, the ad-limit check offers a rewarded video from one of two ad libraries, and
 * watching it earns more chances. The fields userId, encryptedKey, keyOffset, startTime and
 * waitingForReward pass state between these asynchronous callbacks, so each must be written before
 * it is read.
 */
package app.sollaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.melnenex.gamesapp.R;
import com.melnenex.gamesapp.activities.MainActivity;
import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.KeystoreCipher;
import com.melnenex.gamesapp.utils.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.yarolegovich.lovelydialog.AbsLovelyDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import app.anim.AbstractScreen;
import app.anim.SoundManager;
import app.anim.UiScreen;
import app.game.enemy.Clouds;
import app.game.enemy.GameLevel;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

public class PlaneGameScreen extends AbstractScreen {
    /**
     * Fonts, the sound manager, the storage and the atlas are static so other screens can reach
     * them through this class. They stay null until render() finishes loading assets, so fonts,
     * getTexture and audioManager must not be used before then.
     */
    public static BitmapFont font28;
    public static BitmapFont font40;
    public static BitmapFont font32;
    public static BitmapFont font48;
    public static SoundManager audioManager;
    /**
     * Set to 1 when a details response shows plays remaining, to 2 when the ad limit forces a
     * wait, and to 0 when the ad offer is shown. retryDetailsAfterDelay branches on these values.
     */
    public static int adState;
    public static GameStorage gameStorage;
    private static TextureAtlas atlas;
    /**
     * Receives integer codes: 1 from create(), 2 and 5 when a round is won, and 3 or 4 forwarded
     * from screen events.
     */
    private static ValueListener gameCallback;
    private long startTime;
    private KeystoreCipher keyStore;
    /**
     * Ciphertext of the auth key from the newest stored user. Every request builder except
     * buildAddChancesRequest writes it, and decryptSessionKey reads it when Volley asks for
     * headers.
     */
    private String encryptedKey;
    private Activity activity;
    private String unityGameId = "YOUR_UNITY_GAME_ID";
    private boolean testMode = false;
    private boolean unityAdReady = false;
    private boolean fbAdLoaded = false;
    /**
     * Holds 5 raised to keyOffset, mod 9, computed in handleTokenResponse and sent as the token
     * with won coins.
     */
    private int challengeResponse;
    /**
     * Set to a value from 1 to 15 each time a details request is built, and used later as the
     * exponent in handleTokenResponse.
     */
    private int keyOffset;
    private RewardedVideoAd rewardedAd;
    /**
     * The RewardedVideoAd completion and close callbacks can arrive in either order. Each sets its
     * own flag, and only the callback that arrives second sees both flags true and grants chances.
     */
    private boolean rewardCompleted = false;
    private boolean rewardClosed = false;
    private Context context;
    /**
     * Set to 1 for a completed video and 2 for the skipped-video grant, and sent as a query
     * parameter by buildAddChancesRequest.
     */
    private int adWatchType = 0;
    /**
     * Comes from the details response. A value of 0 makes a skipped UnityAds video offer a retry;
     * any other value grants chances with type 2.
     */
    private int closedAdReward;
    private String activeCoin;
    private String betAmount;
    /**
     * These are boxed Longs so checkAdLimit can tell "no details received yet" (null) apart from
     * real counts.
     */
    private Long adCount;
    private Long adLimit;
    private String userId;
    private String errorMessage;
    private Long adTimeSeconds;
    private String remainingPlays;
    /**
     * Set to 1 when GameLevel asks for another round or quits. handleDetailsResponse clears it
     * when it starts the next round immediately.
     */
    int pendingAd = 0;
    private LevelScreen levelScreen;
    private PlaneSelectScreen planeSelectScreen;
    private RequestQueue requestQueue;
    private int coinsWon = 0;
    private String hash;
    /**
     * Becomes 1 once a paid round starts through reduce chances, and 0 for practice rounds.
     * rewardCoins sends coins only when it is nonzero.
     */
    private int waitingForReward = 0;
    private AssetManager assets;
    /**
     * True while queued assets are still loading. render() sets it to false after the one-time
     * setup so that setup runs only once.
     */
    private boolean assetsLoaded;
    private int multiplier = 0;
    /**
     * Stays 0 until details arrive; handleDetailsResponse then sets it to 3600 on every success.
     */
    private long maxTimeSeconds = 0L;
    private GameLevel level;
    SharedPreferences prefs;

    /**
     * Only stores references here. Assets, the network queue and ads are set up in create(), which
     * runs after the libGDX application has started.
     */
    public PlaneGameScreen(Activity activity, Context context, ValueListener callback) {
        super(480, 800);
        gameCallback = callback;
        this.activity = activity;
        this.context = context;
    }

    /**
     * A Handler built without arguments posts to the looper of the calling thread, which here is
     * the Volley response thread. After 500 ms, with no pending ad, adState 0 shows a wait toast,
     * 1 starts a paid round and any other value asks for details again. With a pending ad it
     * always asks for details again. handleDetailsResponse sets adState to 1 just before calling
     * this, so the usual path is the reduce-chances branch.
     */
    private void retryDetailsAfterDelay()
    {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (pendingAd==0)
                {
                    if (adState==0)
                    {
                        activity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                Toast.makeText(activity,activity.getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if (adState==1)
                    {
                        activity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                // Marks the coming round as paid before the request, so a win
                                // later in that round is reported by rewardCoins.
                                waitingForReward=1;
                                // Recreates the queue only if it is missing, since
                                // requestReduceChances adds to it directly.
                                if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                                requestReduceChances();

                            }
                        });

                    }else
                    {
                        // Uses the queue built in create() without a null check, so this path
                        // assumes create() has already run.
                        requestQueue.add(buildDetailsRequest());
                    }
                }else
                {
                    requestQueue.add(buildDetailsRequest());
                }
            }
        }, 500);
    }

    /**
     * Uses adWatchType and userId exactly as they stand. Callers set adWatchType first, and userId
     * comes from whichever request builder ran last.
     */
    private void requestAddChances() {

        requestQueue.add(buildAddChancesRequest());
    }

    /**
     * Reports won coins only for a paid round (waitingForReward nonzero). Practice rounds set it
     * to 0, so their wins show no toast and send nothing.
     */
    private void rewardCoins() {
        if (waitingForReward!=0) {
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    Toast.makeText(activity,activity.getResources().getString(R.string.rewarding_coins), Toast.LENGTH_SHORT).show();
                }
            });

            requestQueue.add(buildUpdateCoinsRequest());
        }

    }
    /**
     * Builds the POST that credits play chances after an ad; handleAdWatchResponse handles the
     * response. Unlike the other builders it does not reload userId or encryptedKey from the
     * database, so it relies on an earlier builder having set them.
     */
    private JsonObjectRequest buildAddChancesRequest() {

        String url = "https://games-api.example/api/sollaza/addchances?userid=" + userId+"&adWatchtype="+adWatchType;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        handleAdWatchResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The same error handling appears in every builder. A 401 deletes the stored user
                // and restarts MainActivity with a cleared task, so the player must sign in again.
                // Any other status, or no network response at all, shows a server-unreachable
                // toast, and a null error does nothing.
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (error != null) {

                            if (error.networkResponse != null) {

                                if (error.networkResponse.statusCode == 401) {
                                    // Deletes the user by the userId field, which holds the id
                                    // from the most recently built request.
                                    AppDatabase.getInstance(context)
                                            .userDao().deleteUser(userId);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.unable_server),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.unable_server),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String authKey = decryptSessionKey();

                headers.put("Authorization", "Bearer " + authKey);

                return headers;
            }

        };
        return jsObjRequest;
    }
    /**
     * Shows the level screen with no clouds; clearAndReset calls this once the assets are ready.
     */
    private void clearScreen() {
        initLevelScreen(null);
    }
    /**
     * Starts a round using the multiplier from the last details response, or 0 if none arrived.
     * Listener codes: 1 asks for details with pendingAd set, 2 tears down the level and exits the
     * app, 3 forwards code 3, and 4 reports codes 2 and 5, stores the amount won and sends it
     * through rewardCoins.
     */
    private void initLevel() {
        level = new GameLevel(multiplier);
        setScreen(level);
        level.setListener(new UiScreen.ScreenListener() {
            @Override
            public void onEvent(int eventType, int amount) {
                if (eventType == 1) {
                    pendingAd = 1;
                    // With pendingAd at 1, a successful details response with plays left starts
                    // the next round immediately instead of waiting 500 ms.
                    requestQueue.add(buildDetailsRequest());
                } else if (eventType == 2) {
                    pendingAd = 1;
                    disposeLevel();
                    Gdx.app.exit();
                } else if (eventType == 3) {

                    gameCallback.onValue(3);

                } else if (eventType == 4) {


                    gameCallback.onValue(2);
                    gameCallback.onValue(5);
                    // Must be set before rewardCoins runs, because buildUpdateCoinsRequest reads
                    // coinsWon while it builds the URL.
                    coinsWon = amount;

                    rewardCoins();

                }
            }
        });
        // audioManager exists only after asset loading, so initLevel may run only after render()
        // has finished setup.
        audioManager.play("music2.ogg");
        audioManager.stopSound("music1.ogg");
    }

    /**
     * Replaces whichever menu is showing with a fresh round. disposeLevelScreen catches the
     * exception thrown when no level screen exists.
     */
    private void resetScreens() {
        disposeLevelScreen();
        initLevel();
    }

    @Override
    public void pause() {
        // gameStorage is null before create(), hence the check.
        if (gameStorage != null) {
            gameStorage.clear();
        }
        super.pause();
    }
    /**
     * Before returning, this builder draws a new keyOffset and sets userId and encryptedKey from
     * the last row of the user table. At least one stored user is required, otherwise get(size-1)
     * throws. handleDetailsResponse, which decides how a round starts, receives the response.
     */
    private JsonObjectRequest buildDetailsRequest() {
        // nextInt(15) yields 0 to 14, so adding 1 gives 1 to 15 and keeps the exponent in
        // handleTokenResponse at least 1.
        keyOffset = new SecureRandom().nextInt(15) + 1;
        List<User> users = AppDatabase.getInstance(context).userDao().getAll();
        userId = users.get(users.size()-1).getUserId();
        encryptedKey = users.get(users.size()-1).getAuthKey();
        String url = "https://games-api.example/api/sollaza/details?userid=" + userId;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        handleDetailsResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (error != null) {

                            if (error.networkResponse != null) {

                                if (error.networkResponse.statusCode == 401) {
                                    AppDatabase.getInstance(context)
                                            .userDao().deleteUser(userId);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.unable_server),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.unable_server),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String authKey = decryptSessionKey();

                headers.put("Authorization", "Bearer " + authKey);

                return headers;
            }

        };
        return jsObjRequest;
    }
    @Override
    public void create() {
        // The order matters: storage and the asset queue must exist before render() polls them.
        // The loading screen covers the wait, and prefs is read before initRewardedAd, which takes
        // its placement id from it. Sending the details request here means the server state is
        // usually known before the player picks a round.
        gameStorage = new GameStorage();
        assets = new AssetManager();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);
        assets.load("images/pack.atlas", TextureAtlas.class);

        assets.load("sounds/button.mp3", Sound.class);
        assets.load("sounds/explosion.mp3", Sound.class);
        assets.load("sounds/powerup.mp3", Sound.class);
        assets.load("sounds/rocket.mp3", Sound.class);
        assets.load("sounds/star.mp3", Sound.class);
        assets.load("musics/music1.ogg", Music.class);
        assets.load("musics/music2.ogg", Music.class);
        // Here true means "loading pending"; the actual loading happens a slice at a time in
        // assets.update() inside render().
        assetsLoaded = true;
        GameLevel.setHudOffset(0);
        gameCallback.onValue(1);
        setScreen(new LoadingScreen());
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(buildDetailsRequest());
        // Mode 0 is MODE_PRIVATE. This is the same preferences file that decryptSessionKey and
        // showPracticeDialog read.
        prefs = activity.getSharedPreferences("sharedpref",0);
        initUnityAds();
        initRewardedAd();
    }

    @Override
    public void resume() {
        super.resume();
    }
    @Override
    public void render() {
        // Exceptions from the current screen's render are logged and swallowed, so the frame loop
        // and the asset polling below keep running.
        try {
            super.render();
        } catch (Exception e)
        {
            Log.d("Plane","ex1: "+e);
        }
        // assets.update() loads part of the queue each frame and returns true once everything is
        // loaded, and the flag makes this block run once. Fonts and the sound manager (with the
        // stored mute setting) are created before clearAndReset, because the first menu screen
        // plays music through audioManager.
        if (assetsLoaded && assets.update()) {
            assetsLoaded = false;
            atlas = assets.get("images/pack.atlas", TextureAtlas.class);
            loadFonts();
            audioManager = new SoundManager(assets, "sounds", "musics");
            audioManager.setSilenced(gameStorage.isMuted());
            clearAndReset();
        }
        if (audioManager != null) {
            // audioManager is null until loading ends, so sound updates start only after that.
            audioManager.update(Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Generates four sizes from one TTF with mipmaps, so the text stays smooth when drawn smaller.
     * The generator is disposed afterwards, while the generated BitmapFonts stay in the static
     * fields for all screens.
     */
    private void loadFonts() {
        FreeTypeFontGenerator generator =
               new FreeTypeFontGenerator(Gdx.files.internal(
                        "fonts/German Beauty.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.size = 28;
        font28 = generator.generateFont(parameter);
        parameter.size = 40;
        font40 = generator.generateFont(parameter);
        parameter.size = 32;
        font32 = generator.generateFont(parameter);
        parameter.size = 48;
        font48 = generator.generateFont(parameter);
        generator.dispose();
    }

    /**
     * TextureAtlas.findRegion returns null for an unknown name. Before loading finishes atlas
     * itself is null, so this call throws.
     */
    public static TextureRegion getTexture(String name) {
        return atlas.findRegion(name);
    }

    /**
     * Uses the region named with "_down" appended as the pressed image when the atlas has one; for
     * example "play" pairs with "play_down". Otherwise the pressed drawable is null, and the
     * button shows the same picture when pressed.
     */
    public static ImageButton createImageButton(String imageSrc) {
        TextureRegionDrawable upImageDrawable = new TextureRegionDrawable(PlaneGameScreen.getTexture(imageSrc));
        TextureRegionDrawable downImageDrawable = null;
        if (PlaneGameScreen.getTexture(imageSrc + "_down") != null) {
            downImageDrawable = new TextureRegionDrawable(PlaneGameScreen.getTexture(imageSrc + "_down"));
        }

        return new ImageButton(upImageDrawable, downImageDrawable);
    }

    public static Image createImage(String name) {
        return new Image(getTexture(name));
    }

    /**
     * Clears the stage and drops the reference so the next initLevel builds a new GameLevel; it
     * also stops the round music.
     */
    private void disposeLevel() {
        level.clearStage();
        level = null;
        audioManager.stopSound("music2.ogg");
    }

    /**
     * PlaneSelectScreen codes: 1 returns to the level screen and 2 rebuilds this screen. The same
     * clouds array is passed each time, so the background clouds carry over between screens.
     */
    private void initPlaneSelectScreen(final com.badlogic.gdx.utils.Array<Clouds> clouds) {
        planeSelectScreen = new PlaneSelectScreen(clouds);
        setScreen(planeSelectScreen);
        planeSelectScreen.setListener(new UiScreen.ScreenListener() {
            @Override
            public void onEvent(int eventType, int amount) {
                if (eventType == 1) {
                    disposePlaneSelectScreen();
                    initLevelScreen(clouds);
                } else if (eventType == 2) {
                    disposePlaneSelectScreen();
                    initPlaneSelectScreen(clouds);
                }
            }
        });

    }

    /**
     * clouds may be null when this is called from clearScreen. Codes: 1 only logs, 2 moves to
     * plane selection with this screen's current clouds, and 3 and 4 are forwarded to the
     * callback. Rounds do not start here; handleTokenResponse and requestFreeGameLog start them
     * through resetScreens.
     */
    private void initLevelScreen(final com.badlogic.gdx.utils.Array<Clouds> clouds) {
        levelScreen = new LevelScreen(clouds);
        setScreen(levelScreen);
        levelScreen.setListener(new UiScreen.ScreenListener() {
            @Override
            public void onEvent(int eventType, int amount) {
                if (eventType == 1) {
                    Log.d("PlayToWin","start here");

                } else if (eventType == 2) {
                    // Reads the clouds before disposing, because disposal clears this screen's
                    // stage.
                    com.badlogic.gdx.utils.Array<Clouds> clouds = levelScreen.getClouds();
                    disposeLevelScreen();
                    initPlaneSelectScreen(clouds);
                } else if (eventType==3)
                {
                    gameCallback.onValue(3);
                }else if (eventType==4)
                {
                    gameCallback.onValue(4);

                }
            }
        });
        audioManager.play("music1.ogg");
    }

    /**
     * The catch covers calls made when no level screen exists, such as resetScreens during a later
     * round, where clearStage on null throws and is only logged.
     */
    private void disposeLevelScreen() {
        try {
            levelScreen.clearStage();
            levelScreen = null;
        } catch (Exception e)
        {
            Log.d("Plane","ex: "+e);
        }
    }

    private void disposePlaneSelectScreen() {
        planeSelectScreen.clearStage();
        planeSelectScreen = null;
    }

    private void initRewardedAd()
    {
        // The placement id comes from the "rewardad2" preference, or an empty string when it is
        // absent. The ad starts loading at the end of this method, and onAdLoaded sets the flag
        // that showAdDialog checks first.
        rewardedAd = new RewardedVideoAd(activity, prefs.getString("rewardad2", ""));
        rewardedAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                fbAdLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // If the close callback already fired, this second arrival resets both flags for
                // the next video and, when the nanoTime difference from the stored
                // "completed_time" (0 when absent) exceeds 1000, announces and requests chances
                // with type 1.
                rewardCompleted = true;
                if (rewardCompleted==true&&rewardClosed==true)
                {
                    rewardCompleted = false;
                    rewardClosed = false;
                    if(System.nanoTime()-prefs.getLong("completed_time",0)>1000)
                    {
                        Snackbar snackbar = Snackbar
                                .make(activity.findViewById(android.R.id.content), activity.getString(R.string.rewarding_chances), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        adWatchType=1;
                        requestAddChances();

                    }
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // This mirrors the completion callback: whichever of the two runs second performs
                // the reset and the chance request.
                rewardClosed = true;
                if (rewardCompleted==true&&rewardClosed==true)
                {
                    rewardCompleted = false;
                    rewardClosed = false;
                    if(System.nanoTime()-prefs.getLong("completed_time",0)>1000)
                    {
                        Snackbar snackbar = Snackbar
                                .make(activity.findViewById(android.R.id.content), activity.getString(R.string.rewarding_chances), Snackbar.LENGTH_LONG);
                        snackbar.show();
                        adWatchType=1;
                        requestAddChances();
                    }
                }
            }
        });
        rewardedAd.loadAd();
    }

    /**
     * Listens to UnityAds. Readiness counts only for the placement stored under "rewardad1". A
     * completed video earns chances with type 1, and a skipped one leads to one of two dialogs
     * depending on closedAdReward.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.d("GamesApp", "ads error: " + message);
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            if (result == UnityAds.FinishState.COMPLETED) {


                if(System.nanoTime()-prefs.getLong("completed_time",0)>1000)
                {
                    Snackbar snackbar = Snackbar
                            .make(activity.findViewById(android.R.id.content), activity.getString(R.string.rewarding_chances), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    adWatchType=1;
                    requestAddChances();
                }
            } else if (result == UnityAds.FinishState.SKIPPED&& !activity.isFinishing()) {
                // With closedAdReward at 0 the player may try again or exit; trying again goes
                // through checkAdLimit, so the limits are checked before another ad. Any other
                // value shows a dialog with only OK, which grants chances with type 2.
                if (closedAdReward==0) {
                    AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                    builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                    LovelyStandardDialog dialog = builder.setIcon(R.drawable.adicon).setButtonsColorRes(R.color.colorPrimaryDark);
                    dialog.setCancelable(false);
                    dialog.setTitle(activity.getString(R.string.watch_ad)).setMessage(R.string.ad_retry1).setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkAdLimit();
                        }
                    }).setNegativeButton(activity.getString(R.string.later), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Gdx.app.exit();
                        }
                    });


                    dialog.show();
                }
                else
                {
                    AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                    builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                    LovelyStandardDialog dialog = builder.setIcon(R.drawable.adicon).setButtonsColorRes(R.color.colorPrimaryDark);
                    dialog.setCancelable(false);
                    dialog.setTitle(activity.getString(R.string.watch_ad)).setMessage(R.string.ad_retry).setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Snackbar snackbar = Snackbar
                                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.rewarding_chances), Snackbar.LENGTH_LONG);
                            snackbar.show();
                            adWatchType=2;
                            requestAddChances();
                        }
                    });


                    dialog.show();
                }
            }
        }

        @Override
        public void onUnityAdsReady(String zoneId) {
            // Ready events for other placements are ignored, so unityAdReady reflects only the
            // placement that showAdDialog shows.
            if (zoneId.equals(prefs.getString("rewardad1", ""))) {
                unityAdReady = true;
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
        }
    }



    private void initUnityAds() {
        IUnityAdsListener unityListener = new UnityAdsListener();
        // Readiness is not known when this returns; it arrives later through onUnityAdsReady.
        UnityAds.initialize(activity,unityGameId, unityListener, testMode);


    }

    private void showAdDialog() {

        // The dialog cannot be cancelled, so the player must either watch or exit. Watching
        // prefers the RewardedVideoAd, then UnityAds. If neither is ready it shows a toast, checks
        // once more after 2000 ms, and then shows a dialog whose only button exits.
        AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
        builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
        LovelyStandardDialog dialog = builder.setIcon(R.drawable.adicon).setButtonsColorRes(R.color.colorPrimaryDark);
        dialog.setCancelable(false);
        dialog.setTitle(activity.getString(R.string.watch_ad)).setMessage(R.string.ad_message).setPositiveButton(activity.getString(R.string.watch), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fbAdLoaded)
                    rewardedAd.show();
                else if (unityAdReady)
                    UnityAds.show(activity,prefs.getString("rewardad1", ""));
                else
                {
                    Toast.makeText(activity,"Please wait, we are trying...", Toast.LENGTH_SHORT).show();
                    // A Handler without arguments uses the looper of the click thread, the main
                    // thread, so the delayed check and its dialog also run there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (fbAdLoaded)
                                rewardedAd.show();
                            else if (unityAdReady)
                                UnityAds.show(activity,prefs.getString("rewardad1", ""));
                            else
                            {

                                AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                                builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                                LovelyStandardDialog dialog = builder.setIcon(R.drawable.interneticon).setButtonsColorRes(R.color.colorPrimaryDark);
                                dialog.setCancelable(false);
                                dialog.setTitle(activity.getString(R.string.watch_ad)).setMessage(activity.getString(R.string.watch_ad_problem_no)).setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Gdx.app.exit();
                                    }
                                }).show();

                            }
                        }
                    }, 2000);
                }
            }
        }).setNegativeButton(activity.getString(R.string.later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gdx.app.exit();
            }
        });


        dialog.show();
    }

    /**
     * Decides whether the player may watch an ad for more chances. Automatic time must be on;
     * otherwise it logs to Firebase and shows a dialog that opens the date settings. adCount and
     * adLimit must come from details, otherwise an internet toast appears. If the count is below
     * the limit, or adTimeSeconds exceeds maxTimeSeconds, the ad offer appears and adState becomes
     * 0. If the count has reached the limit and adTimeSeconds is at most maxTimeSeconds, adState
     * becomes 2 and a dialog gives the wait time.
     */
    private void checkAdLimit() {
        int errorCode = 0;


        if (isAutoTimeEnabled(context))
        {
            if (adCount!=null&&adLimit!=null)
            {
                if (adCount>=adLimit)
                {
                    if (adTimeSeconds<=maxTimeSeconds)
                    {
                        adState = 2;
                        errorCode=3;
                        // This is the remaining wait in seconds. For example, with adTimeSeconds
                        // 3560 and maxTimeSeconds 3600 it is 40, which is under 60, so the message
                        // shows seconds.
                        long timeToGo = maxTimeSeconds-adTimeSeconds;
                        if (timeToGo<60)
                        {
                            activity.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    if (!activity.isFinishing()) {
                                        AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                                        builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                                        LovelyStandardDialog dialog = builder.setIcon(R.drawable.interneticon).setButtonsColorRes(R.color.colorPrimaryDark);
                                        dialog.setCancelable(false);
                                        dialog.setTitle("").setMessage(activity.getResources().getString(R.string.dialog_adlimit1)+" "+timeToGo+" "+activity.getResources().getString(R.string.dialog_adlimit3)).setPositiveButton(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Gdx.app.exit();
                                            }
                                        }).setNeutralButton(activity.getResources().getString(R.string.practice_game1),new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showPracticeDialog();

                                            }
                                        }).show();
                                    }
                                }
                            });
                        }
                        else
                        {
                            // Integer division drops the remainder: with adTimeSeconds 1000,
                            // timeToGo is 2600, and 2600/60 gives 43 minutes.
                            final int minsToGo = (int) (timeToGo/60);
                            activity.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    if (!activity.isFinishing()) {
                                        AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                                        builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                                        LovelyStandardDialog dialog = builder.setTitle("").setIcon(R.drawable.interneticon).setButtonsColorRes(R.color.colorPrimaryDark);
                                        dialog.setCancelable(false);
                                        dialog.setMessage(activity.getResources().getString(R.string.dialog_adlimit1)+" "+minsToGo+" "+activity.getResources().getString(R.string.dialog_adlimit2)).setPositiveButton(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Gdx.app.exit();
                                            }
                                        }).setNeutralButton(activity.getResources().getString(R.string.practice_game1),new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showPracticeDialog();

                                            }
                                        }).show();
                                    }
                                }
                            });
                        }

                    }else
                    {
                        errorCode=1;
                    }
                }else
                {
                    errorCode=1;
                }
                // Error code 3 has already shown the wait dialog, so only code 1 leads to the ad
                // offer.
                if (errorCode==1)
                {
                    showAdDialog();
                    adState = 0;
                }
            }else
            {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.interet_check), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else
        {
            // The bundle key is logged exactly as written here, even though this screen's other
            // logs use "Plane".
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("SlotMachine", "Automatic Time Fail");
            mFirebaseAnalytics.logEvent("error_log", bundle);
            activity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                        builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                        LovelyStandardDialog dialog = builder.setIcon(R.drawable.interneticon).setButtonsColorRes(R.color.colorPrimaryDark);
                        dialog.setCancelable(false);
                        dialog.setTitle("").setMessage(activity.getResources().getString(R.string.dialog_auto_time)).setPositiveButton(activity.getResources().getString(R.string.change), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                            }
                        }).show();
                    }
                }
            });
        }


    }

    /**
     * Reads Settings.Global.AUTO_TIME with a default of 0, so a missing setting counts as off.
     */
    private static boolean isAutoTimeEnabled(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 0) == 1;
    }

    private void clearAndReset() {
        clearScreen();


    }

    /**
     * Starts a practice round at once and logs a free game for game id 11. The response body is
     * ignored, and only the error listener acts.
     */
    private void requestFreeGameLog()
    {
        resetScreens();
        requestQueue.add(buildFreeGameLogRequest());

    }

    private void requestReduceChances()
    {
        // Records the start time before the request, so timeSpent in buildUpdateCoinsRequest
        // counts from the moment the paid round was requested.
        startTime = System.nanoTime();
        requestQueue.add(buildReduceChancesRequest());

    }

    /**
     * Reloads userId and encryptedKey from the last stored user like the details builder, but
     * leaves keyOffset alone. handleTokenResponse, which starts the round, receives the response.
     */
    private JsonObjectRequest buildReduceChancesRequest() {
        List<User> users = AppDatabase.getInstance(context).userDao().getAll();
        userId = users.get(users.size()-1).getUserId();
        encryptedKey = users.get(users.size()-1).getAuthKey();

        String url = "https://games-api.example/api/sollaza/reducechances?userid=" + userId;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        handleTokenResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (error != null) {

                            if (error.networkResponse != null) {

                                if (error.networkResponse.statusCode == 401) {
                                    AppDatabase.getInstance(context)
                                            .userDao().deleteUser(userId);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.unable_server),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.unable_server),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String authKey = decryptSessionKey();

                headers.put("Authorization", "Bearer " + authKey);

                return headers;
            }

        };
        return jsObjRequest;
    }

    /**
     * Reads challengeResponse, hash, coinsWon and startTime, all set earlier in the same round, so
     * it must run after handleTokenResponse and after coinsWon has been stored.
     */
    private JsonObjectRequest buildUpdateCoinsRequest() {
        List<User> users = AppDatabase.getInstance(context).userDao().getAll();
        userId = users.get(users.size()-1).getUserId();
        encryptedKey = users.get(users.size()-1).getAuthKey();
        // Converts elapsed nanoseconds to whole seconds, dropping any remainder: 95,400,000,000 ns
        // becomes 95.
        int time2 = (int) ((System.nanoTime() - startTime) / 1000000000);
        String url = "https://games-api.example/api/sollaza/updatecoins?userid=" + userId + "&token=" + challengeResponse + "&hash=" + hash + "&isWon=true&coins=" + String.valueOf(coinsWon)+"&timeSpent="+time2;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        handleCoinsResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (error != null) {

                            if (error.networkResponse != null) {

                                if (error.networkResponse.statusCode == 401) {
                                    AppDatabase.getInstance(context)
                                            .userDao().deleteUser(userId);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.unable_server),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.unable_server),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String authKey = decryptSessionKey();

                headers.put("Authorization", "Bearer " + authKey);

                return headers;
            }

        };
        return jsObjRequest;

    }

    /**
     * Follows the same pattern as the other builders: it reloads the user, and its error listener
     * handles a 401 by logging out.
     */
    private JsonObjectRequest buildFreeGameLogRequest() {
        List<User> users = AppDatabase.getInstance(context).userDao().getAll();
        userId = users.get(users.size()-1).getUserId();
        encryptedKey = users.get(users.size()-1).getAuthKey();
        String url = "https://games-api.example/api/general/updatefreegamelogs?userid=" + userId + "&gameId=11";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.statusCode == 401) {
                                    AppDatabase.getInstance(context)
                                            .userDao().deleteUser(userId);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.unable_server),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity,
                                        activity.getResources().getString(R.string.unable_server),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                String authKey = decryptSessionKey();

                headers.put("Authorization", "Bearer " + authKey);

                return headers;
            }

        };
        return jsObjRequest;

    }

    /**
     * On success it derives two values from the server token and keyOffset, then starts the round.
     * On a failure flag it logs errorMessage to Firebase and shows it. Malformed JSON logs a
     * server error and shows the server-unreachable toast.
     */
    private void handleTokenResponse(JSONObject response) {
        try {

            if (response.getBoolean("isSuccess")) {
                int token = response.getInt("token");
                // Math.pow and % work on doubles here. For example, keyOffset 3 gives 125 mod 9 =
                // 8, and the cast stores 8 as challengeResponse.
                double y = Math.pow(Integer.parseInt("5"), keyOffset) % Double.parseDouble("9");
                // With token 4 and keyOffset 3 this is 64 mod 9 = 1, and the text "1" is what gets
                // hashed.
                double z = Math.pow(token, keyOffset) % Double.parseDouble("9");
                challengeResponse = (int) y;
                // gensalt(5) sets the BCrypt cost to 5 and makes a fresh random salt, so the same
                // value gives a different hash string on each call.
                hash = BCrypt.hashpw(String.valueOf((int) z), BCrypt.gensalt(Integer.parseInt("5")));
                // The round starts only after both values are set, so a win in it always sends the
                // values for the current token.
                resetScreens();


            } else {
                errorMessage = response.getString("errorMessage");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("Plane", "red: "+errorMessage);
                mFirebaseAnalytics.logEvent("error_log", bundle);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (JSONException e) {

            e.printStackTrace();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Plane", "server err");
            mFirebaseAnalytics.logEvent("error_log", bundle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.unable_server),
                            Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Stores the server state and chooses the next step. If the balance is below the bet, a dialog
     * offers exit or practice. If no plays remain, checkAdLimit runs. Otherwise a paid round
     * starts, either immediately when GameLevel requested it or after the 500 ms retry.
     */
    private void handleDetailsResponse(JSONObject response) {
        try {

            if (response.getBoolean("isSuccess")) {
                remainingPlays = response.getString("remainingPlays");
                adCount = response.getLong("adCount");
                adLimit = response.getLong("adLimit");
                activeCoin = response.getString("activeCoin");
                adTimeSeconds = response.getLong("adTimeSeconds");
                betAmount = response.getString("betAmount");
                closedAdReward = response.getInt("closedAdReward");
                // The wait window that checkAdLimit compares adTimeSeconds against is fixed at
                // 3600 seconds here, whatever the server sends.
                long maxTimeSecondsD = 3600;
                maxTimeSeconds = maxTimeSecondsD;

                // activeCoin and betAmount must be integer text. parseInt throws
                // NumberFormatException, which the JSONException handler below does not catch.
                int currentCoin = Integer.parseInt(activeCoin);
                int betValue = Integer.parseInt(betAmount);
                multiplier = response.getInt("multiplier");

                // Cancellable dialog: OK exits the app, and the neutral button goes to the
                // practice flow.
                if (currentCoin<betValue)
                {
                    activity.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
                                builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
                                LovelyStandardDialog dialog = builder.setIcon(R.drawable.blockicon).setButtonsColorRes(R.color.colorPrimaryDark);
                                dialog.setCancelable(true);
                                dialog.setTitle(activity.getResources().getString(R.string.oops)).setMessage(activity.getResources().getString(R.string.not_enough)).setPositiveButton(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Gdx.app.exit();
                                    }
                                }).setNeutralButton(activity.getResources().getString(R.string.practice_game1),new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPracticeDialog();

                                    }
                                }).show();
                            }
                        }
                    });
                }else
                {
                    // remainingPlays is compared as text, so only the exact string "0" counts as
                    // no plays.
                    if (remainingPlays.equals("0"))
                    {
                        // Without braces this condition covers only the toast; checkAdLimit always
                        // runs when plays are zero.
                        if (waitingForReward!=0)
                            activity.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getResources().getString(R.string.please_wait_loading), Toast.LENGTH_SHORT).show();
                                }
                            });
                        checkAdLimit();
                    }
                    else
                    {
                        // Marks that plays remain; the 500 ms retry reads this value when
                        // pendingAd is 0.
                        adState = 1;
                        if (pendingAd==1)
                        {
                            // Clears the request flag before starting, so a later details response
                            // does not start a second round by itself.
                            pendingAd = 0;
                            activity.runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    waitingForReward=1;
                                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
                                    requestReduceChances();

                                }
                            });

                        }else
                        {
                            // With no pending request from GameLevel, this path goes through the
                            // delayed re-check, which normally ends in requestReduceChances.
                            retryDetailsAfterDelay();
                        }

                    }
                }
            } else {
                errorMessage = response.getString("errorMessage");
                // This handler gets Firebase through the activity, while the others pass context;
                // both are used only as the Context argument.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putString("Plane", "det: "+errorMessage);
                mFirebaseAnalytics.logEvent("error_log", bundle);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString("Plane", "server err");
            mFirebaseAnalytics.logEvent("error_log", bundle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.unable_server),
                            Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * On success it re-fetches details, so the new chance count takes effect through
     * handleDetailsResponse, which may start a round at once if pendingAd is set. Failures are
     * logged to Firebase and shown as toasts, like the other handlers.
     */
    private void handleAdWatchResponse(JSONObject response) {
        try {

            if (response.getBoolean("isSuccess")) {

                // Recreates the queue only if it is missing; buildDetailsRequest also refreshes
                // userId, encryptedKey and keyOffset.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);

                requestQueue.add(buildDetailsRequest());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.received_chances), Toast.LENGTH_SHORT).show();


                    }
                });


            } else {
                errorMessage = response.getString("errorMessage");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("Plane", "ad wat: "+errorMessage);
                mFirebaseAnalytics.logEvent("error_log", bundle);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Plane", "server err");
            mFirebaseAnalytics.logEvent("error_log", bundle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.unable_server),
                            Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Only reports the outcome. Success shows a confirmation toast; a failure flag or bad JSON is
     * logged to Firebase and shown to the player.
     */
    private void handleCoinsResponse(JSONObject response) {
        try {

            if (response.getBoolean("isSuccess")) {


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.rewarding_done), Toast.LENGTH_SHORT).show();


                    }
                });


            } else {
                errorMessage = response.getString("errorMessage");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("Plane", "win: "+errorMessage);
                mFirebaseAnalytics.logEvent("error_log", bundle);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("Plane", "server err");
            mFirebaseAnalytics.logEvent("error_log", bundle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.unable_server),
                            Toast.LENGTH_SHORT).show();

                }
            });

        }
    }

    /**
     * Creates a new KeystoreCipher on each call, loads the keystore and decrypts encryptedKey with
     * the IV stored under "keyIv". When that preference is missing, the IV argument is the text
     * "null". Any of the listed exceptions is printed, and the method then returns the text "null"
     * instead of a Java null.
     */
    public String decryptSessionKey() {
        keyStore = new KeystoreCipher();
        String key;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        String ivStringAfterString = sharedPreferences.getString("keyIv", "null");

        try {
            keyStore.loadKeyStore();
            // encryptedKey must already be set by a request builder; Volley calls this from
            // getHeaders after the builder has run.
            key = keyStore.decryptString(encryptedKey, ivStringAfterString);

            return key;
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "null";
    }


    /**
     * The first three practice requests show an explanation dialog before starting, and later ones
     * start at once. The counter is kept in preferences under "practise_game_count1". For example,
     * a stored count of 2 becomes 3 and the dialog shows, while a stored 3 skips the dialog.
     */
    private void showPracticeDialog() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("practise_game_count1", 0);
        if (count<3) {
            // The count is saved before the dialog appears, so a practice request counts toward
            // the three even if the OK button is never pressed.
            count++;
            sharedPreferences.edit().putInt("practise_game_count1", count).apply();

            AbsLovelyDialog<LovelyStandardDialog> builder = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
            builder.setTopColorRes(R.color.yellow).setTitleGravity(Gravity.CENTER).setMessageGravity(Gravity.CENTER);
            LovelyStandardDialog dialog = builder.setIcon(R.drawable.interneticon).setButtonsColorRes(R.color.colorPrimaryDark);
            dialog.setCancelable(false);
            dialog.setTitle(activity.getResources().getString(R.string.practice_dialog_header)).setMessage(activity.getResources().getString(R.string.practice_dialog_message)).setPositiveButton(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting waitingForReward to 0 marks the round as practice, so rewardCoins
                    // sends nothing if the player wins.
                    waitingForReward=0;
                    requestFreeGameLog();

                }
            }).show();
        }
        else
        {
            waitingForReward=0;
            requestFreeGameLog();

        }

    }
}
