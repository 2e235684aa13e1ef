// Stand-in for Google's ads SDK interstitial implementation: a blank ad that reports itself dismissed when shown.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import app.ads.RemoteAd;

public final class ka extends t0.a_2 {
    public RemoteAd c = new RemoteAd();

    @Override
    public void show(Activity activity) {
        if (this.c.callback != null) {
            this.c.callback.onAdDismissed();
        }
    }
}
