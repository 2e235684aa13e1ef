/*
 * Whenever a visibility change leaves SYSTEM_UI_FLAG_HIDE_NAVIGATION cleared, schedules a
 * HideUiTask three seconds later on a new Timer; changes with the flag set are ignored.
 */
package app.ui;

import android.view.View;

import com.game.wifichat.MainActivity;

import java.util.Timer;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
   public final MainActivity activity;

   public SystemUiVisibilityListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onSystemUiVisibilityChange(int visibility) {
      if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
         new Timer().schedule(new HideUiTask(this.activity), 3000L);
      }
   }
}
