/*
 * Inset listener with two behaviours chosen by mode. In mode 0 it re-hides the system bars: if the
 * status or navigation bars are visible, it schedules a HideUiTask three seconds later and returns
 * the insets unchanged. Any other mode records the display cutout rectangles in the CacheStore
 * when none are stored yet. It then pins the window to never lay out into the cutout and returns
 * the view's default inset handling.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import app.services.AdManager;
import app.storage.CacheStore;
import app.window.WindowHelper;
import com.game.wifichat.MainActivity;
import com.google.android.gms.internal.ads.Zd;

import java.util.Timer;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
   public final int mode;
   public final Activity activity;

   public WindowInsetsListener(Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
      android.app.Activity activity = this.activity;
      String cutouts = "";
      switch (mode) {
         case 0:
         if (insets.isVisible(WindowInsets.Type.statusBars())
            || insets.isVisible(WindowInsets.Type.navigationBars())) {
            // The cast means mode 0 needs a MainActivity.
            new Timer().schedule(new HideUiTask((MainActivity)activity), 3000L);
         }
         break;
         default: {
            Zd service = AdManager.INSTANCE.adService;
            if (service.d().getCutouts() == null) {
               DisplayCutout displayCutout = insets.getDisplayCutout();
               CacheStore cacheStore = service.d();
               if (displayCutout != null) {
                  for (Rect rect : displayCutout.getBoundingRects()) {

                     // Each rectangle becomes left,top,right,bottom, joined with |; two cutouts
                     // give for example 0,0,100,80|980,0,1080,80, and no cutout stores the empty
                     // string.
                     String bounds = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
                     if (!TextUtils.isEmpty(cutouts)) {
                        cutouts = cutouts.concat("|");
                     }

                     cutouts = cutouts.concat(bounds);
                  }
               }

               cacheStore.setCutouts(cutouts);
            }

            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // setAttributes runs only when the mode differs, so an inset pass that changes nothing
            // does not update the window.
            if (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER != attributes.layoutInDisplayCutoutMode) {
               WindowHelper.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
               window.setAttributes(attributes);
            }

            insets = view.onApplyWindowInsets(insets);
         }
      }

      return insets;

   }
}
