// Stand-in for Facebook Audience Network's banner AdView: with a placement id it loads a plain "Ad" banner and
// calls back on the main thread; without one it reports an error.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        removeAllViews();
    }

    /**
     * Builds a local grey "Ad" banner on the main thread, where Audience Network would request an
     * ad over the network, and reports the impression at once.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId.isEmpty()) {
                listener.onError(this, new AdError("No fill: no placement id"));
                return;
            }
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.LTGRAY);
            int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        });
    }
}
