// Stand-in for Unity Ads: a game's placements are set on the service's dashboard; here they are the rewarded
// placement the app keeps under "rewardad1" in its "sharedpref" settings. It is ready after initialize and is
// played through when shown; callbacks come on the main thread in the service's order.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UnityAds {
    /**
     * No values here, so no error is ever reported; Unity Ads defines several, such as
     * NOT_INITIALIZED.
     */
    public enum UnityAdsError { }

    /**
     * Unity Ads also has ERROR.
     */
    public enum FinishState { SKIPPED, COMPLETED }

    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        final String placementId = activity.getSharedPreferences("sharedpref", 0).getString("rewardad1", "");
        if (!placementId.isEmpty()) {
            post(() -> listener.onUnityAdsReady(placementId));
        }
    }

    public static void show(Activity activity, final String placementId) {
        Log.i("UnityAds", "showing ad " + placementId);
        post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
