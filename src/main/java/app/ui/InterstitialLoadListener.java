/*
 * Keeps the activity's interstitialAd field in step with the ad callbacks. Method b clears the
 * field. Method d stores the received ad there and, when its RemoteAd is non-null, registers a
 * content callback built around this listener and wrapped in AdEventWrapper. A RemoteException
 * from that registration is only logged, and the ad stays stored.
 */
package app.ui;

import android.os.RemoteException;

import app.ads.AdEventWrapper;
import app.ads.RemoteAd;
import app.logging.AdLogger;
import com.game.wifichat.MainActivity;
import com.google.android.gms.internal.ads.ka;

public final class InterstitialLoadListener extends t0.b_2 {
   public final MainActivity activity;

   public InterstitialLoadListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void b(i0.k_2 loadAdError) {
      this.activity.interstitialAd = null;
   }

   @Override
   public final void d(Object ad) {
      t0.a_2 interstitialAd = (t0.a_2)ad;
      this.activity.interstitialAd = interstitialAd;
      com.google.ads.mediation.d_2 contentCallback = new com.google.ads.mediation.d_2(this);
      ka adImpl = (ka) interstitialAd;
      try {
         RemoteAd remoteAd = adImpl.c;
         if (remoteAd != null) {
            remoteAd.setContentCallback(new AdEventWrapper(contentCallback));
         }
      } catch (RemoteException e) {
         AdLogger.logError("#007 Could not call remote method.", e);
      }
   }
}
