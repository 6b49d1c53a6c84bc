// Stand-in for Facebook Audience Network's RewardedVideoAd (see FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void playThrough() {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        // Closed at once here; the real video waits for the user to close it.
        listener.onRewardedVideoClosed();
    }
}
