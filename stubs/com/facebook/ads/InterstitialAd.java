// Stand-in for Facebook Audience Network's InterstitialAd (see FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void playThrough() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        // Dismissed at once here; the real interstitial waits for the user to close it.
        listener.onInterstitialDismissed(this);
    }
}
