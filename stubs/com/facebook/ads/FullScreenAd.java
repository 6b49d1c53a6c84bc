// Stand-in for Facebook Audience Network's full-screen ads (interstitial, rewarded video): one ad per placement id
// loads (none without an id); show() plays it through, calling back on the main thread in the service's order.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class FullScreenAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    abstract AdListener listener();

    abstract void playThrough();

    @Override
    public void loadAd() {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener().onError(this, new AdError(1001, "No fill: no placement id"));
            } else {
                loaded = true;
                listener().onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        Log.i("AudienceNetwork", "showing ad " + placementId);
        post(this::playThrough);
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    void post(Runnable callback) {
        main.post(() -> {
            if (!destroyed && listener() != null) {
                callback.run();
            }
        });
    }
}
