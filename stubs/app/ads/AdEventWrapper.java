// Stand-in for the ads SDK's wrapper that passes full screen events to the content callback.
package app.ads;

import com.google.ads.mediation.d_2;

public final class AdEventWrapper {
    public final d_2 callback;

    public AdEventWrapper(d_2 callback) {
        this.callback = callback;
    }

    public void onAdDismissed() {
        this.callback.onAdDismissed();
    }
}
