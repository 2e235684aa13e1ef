// Stand-in for the ads SDK's remote interstitial: it keeps the content callback.
package app.ads;

import android.os.RemoteException;

public final class RemoteAd {
    public AdEventWrapper callback;

    public void setContentCallback(AdEventWrapper callback) throws RemoteException {
        this.callback = callback;
    }
}
