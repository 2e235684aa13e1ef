// Stand-in for the ads SDK's full screen content callback: when the ad is dismissed the activity drops it.
package com.google.ads.mediation;

import app.ui.InterstitialLoadListener;

public final class d_2 {
    public final InterstitialLoadListener listener;

    public d_2(InterstitialLoadListener listener) {
        this.listener = listener;
    }

    public void onAdDismissed() {
        this.listener.activity.interstitialAd = null;
    }
}
