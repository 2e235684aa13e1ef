/*
 * Dispatches a dialog button press by mode: 0 copies the name field into gameBean.deviceModel and
 * sends key 7 to the current scene, 1 sends key 7 alone, 3 clears the poll task's running flag and
 * calls network.start(), and any other mode sends key 8. GameView answers key 7 by reloading its
 * title from deviceModel.
 */
package app.ui;

import android.content.DialogInterface;

import com.game.wifichat.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final MainActivity activity;

  public DialogClickListener(MainActivity mainActivity, int mode) {
    this.mode = mode;
    this.activity = mainActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.mode) {
      case 0: {
        MainActivity activity = this.activity;
        activity.gameBean.deviceModel = activity.nameInput.getText().toString();
        activity.gameBean.currentScene().onKey(7);
        break;
      }
      case 1:
        this.activity.gameBean.currentScene().onKey(7);
        break;
      case 3:
        this.activity.gameBean.network.pollTask.running = false;
        this.activity.gameBean.network.start();
        break;
      default:
        this.activity.gameBean.currentScene().onKey(8);
        break;
    }
  }
}
