// Stand-in for Facebook Audience Network's full-screen ads (interstitial, rewarded video): one ad per placement id
// loads (none without an id); show() plays it through, calling back on the main thread in the service's order.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    L listener;
    private boolean loaded;
    private boolean destroyed;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    abstract void playThrough();

    public void loadAd() {
        post(() -> {
            if (placementId.isEmpty()) {
                listener.onError(this, new AdError("No fill: no placement id"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns nothing and does nothing when no ad is loaded, whereas Audience Network's show()
     * returns a boolean telling whether the ad was shown.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("AudienceNetwork", "showing ad " + placementId);
            post(this::playThrough);
        }
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    private void post(Runnable callback) {
        main.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }
}
