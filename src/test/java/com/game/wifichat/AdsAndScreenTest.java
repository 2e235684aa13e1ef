/*
 * Checks three things on the app that AppTest launches before each test: that shown system bars
 * are hidden again, how the interstitialAd field changes, and that display cutouts are stored only
 * once. Listeners are called directly, and Start.run lets the main looper deliver posted and
 * delayed messages.
 */
package com.game.wifichat;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import app.services.AdManager;
import app.ui.InterstitialLoadListener;
import app.ui.SystemUiVisibilityListener;
import app.ui.WindowInsetsListener;

import com.google.android.gms.internal.ads.ka;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdsAndScreenTest extends AppTest {
    @Test
    public void shownSystemBarsAreHiddenAgainThreeSecondsLater() {
        List<Integer> messages = new ArrayList<>();
        // Records each message number, then hands the message on to the activity as before.
        this.activity.handler = new Handler(Looper.getMainLooper(), message -> {
            messages.add(message.what);
            return this.activity.handleMessage(message);
        });
        // the bars shown at the start are hidden by then
        Start.run(3200);
        messages.clear();
        WindowInsets shown = new WindowInsets.Builder().setVisible(WindowInsets.Type.statusBars(), true).build();
        this.activity.getWindow().getDecorView().dispatchApplyWindowInsets(shown);
        new SystemUiVisibilityListener(this.activity).onSystemUiVisibilityChange(0);
        // Nothing arrives within 2.5 seconds, so the hiding is delayed rather than immediate.
        Start.run(2500);
        assertTrue(messages.isEmpty());
        // Expects one message 15 for each of the two triggers: the insets dispatch and the
        // visibility callback.
        waitFor(() -> messages.size() == 2);
        assertEquals(List.of(15, 15), messages);
    }

    @Test
    public void theInterstitialIsKeptShownByMessageFiveAndDroppedWhenDismissedOrFailed() {
        ka ad = (ka) this.activity.interstitialAd;
        assertNotNull(ad.c.callback);
        this.activity.handler.sendEmptyMessage(5);
        Start.run(50);
        assertNull(this.activity.interstitialAd);

        InterstitialLoadListener listener = new InterstitialLoadListener(this.activity);
        listener.d(new ka());
        assertNotNull(this.activity.interstitialAd);
        listener.b(new i0.k_2("no fill"));
        assertNull(this.activity.interstitialAd);
    }

    @Test
    public void cutoutsAreStoredOnceAndTheContentKeptOutOfThem() {
        // Clears any stored value so that this test sees the first store.
        AdManager.INSTANCE.adService.d().setCutouts(null);
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 50, 0, 0), new Rect(0, 0, 0, 0), new Rect(500, 0, 780, 50), new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0));
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(cutout).build();
        WindowInsetsListener listener = new WindowInsetsListener(this.activity, 1);
        listener.onApplyWindowInsets(this.activity.getWindow().getDecorView(), insets);
        // The bounding rectangle is stored as left,top,right,bottom.
        assertEquals("500,0,780,50", AdManager.INSTANCE.adService.d().getCutouts());
        // 2 is the platform's LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, which keeps window content out
        // of the cutout area.
        assertEquals(2, this.activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        DisplayCutout other = new DisplayCutout(Insets.of(0, 60, 0, 0), new Rect(0, 0, 60, 60), new Rect(600, 0, 700, 60), null, null);
        listener.onApplyWindowInsets(this.activity.getWindow().getDecorView(), new WindowInsets.Builder().setDisplayCutout(other).build());
        // A second, different cutout leaves the stored string unchanged.
        assertEquals("500,0,780,50", AdManager.INSTANCE.adService.d().getCutouts());
    }
}
