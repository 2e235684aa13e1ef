/*
 * TimerTask that only sends message 15 to the activity's handler when fired; both visibility
 * listeners schedule it.
 */
package app.ui;

import com.game.wifichat.MainActivity;

import java.util.TimerTask;

public final class HideUiTask extends TimerTask {
  public final MainActivity activity;

  public HideUiTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.handler.sendEmptyMessage(15);
  }
}
