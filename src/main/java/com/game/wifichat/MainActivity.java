/*
 * Sets the app up on its one Activity: it wires the shared GameBean to this activity, the
 * main-thread handler and the chat input field, then lets scenes and other threads ask for UI work
 * by posting numbered messages to that handler. handleMessage runs each message on the main
 * thread, opening dialogs, showing or hiding the input row, hiding system bars, changing
 * orientation or passing a key number to the current scene. Back presses and the turn button are
 * also forwarded to the current scene.
 */
package com.game.wifichat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;

import app.config.Config;
import app.ui.DialogClickListener;
import app.ui.ImageLoader;
import app.ui.InterstitialLoadListener;
import app.ui.RandomUtil;
import app.ui.SystemUiVisibilityListener;
import app.ui.WindowInsetsListener;

import com.game.core.GameBean;

import java.util.Random;

/**
 * The start: joins the Application, the game view and the chat input row, and answers the scenes' messages.
 */
public class MainActivity extends Activity implements Handler.Callback, View.OnClickListener {
    public GameBean gameBean;
    public Handler handler;
    public EditText nameInput;
    public t0.a_2 interstitialAd;
    public View inputRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be GameBean; otherwise onCreate throws
        // ClassCastException.
        GameBean gameBean = (GameBean) getApplication();
        this.gameBean = gameBean;
        gameBean.appContext = this;
        gameBean.initialize();
        gameBean.initDevice();
        gameBean.screen.density = getResources().getDisplayMetrics().density;
        // Messages are handled on the main thread with this activity as the callback, and storing
        // the handler in the bean lets code without the activity post to it.
        this.handler = new Handler(Looper.getMainLooper(), this);
        gameBean.handler = this.handler;
        setContentView(R.layout.main);
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.inputField = findViewById(R.id.input);
        gameBean.imageLoader = imageLoader;
        this.inputRow = findViewById(R.id.input_row);
        findViewById(R.id.turn).setOnClickListener(this);
        View decorView = getWindow().getDecorView();
        // API 30 and up report inset changes, while older versions report system UI visibility
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.setOnApplyWindowInsetsListener(new WindowInsetsListener(this, 0));
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }
        t0.a_2.load(this, "interstitial", new InterstitialLoadListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming requests state -3 only once a scene state is set, that is, when currentState is
        // not negative.
        if (this.gameBean.currentState >= 0) {
            this.gameBean.nextState = -3;
        }
    }

    @Override
    public void onBackPressed() {
        this.gameBean.currentScene().onBack();
    }

    // the input row's turn button
    @Override
    public void onClick(View view) {
        this.gameBean.currentScene().onKey(18);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 5:
                if (this.interstitialAd != null) {
                    this.interstitialAd.show(this);
                }
                break;
            case 6:
                int colour = this.gameBean.colour;
                // Repeats until the pick differs from the old colour: with eight colours each pick
                // has a 7 in 8 chance, and an old colour outside the list ends the loop after the
                // first pick.
                while (this.gameBean.colour == colour) {
                    // nextFloat returns 0 up to 1 exclusive, matching pick's range: 0.99 times 8
                    // is 7.92, which gives index 7.
                    this.gameBean.colour = RandomUtil.pick(new Random().nextFloat());
                }
                this.gameBean.currentScene().onKey(6);
                break;
            case 7:
                // A new field is made each time and prefilled with the device model.
                this.nameInput = new EditText(this);
                this.nameInput.setText(this.gameBean.deviceModel);
                new AlertDialog.Builder(this).setTitle(Config.titleText).setView(this.nameInput)
                        .setPositiveButton(Config.confirmText, new DialogClickListener(this, 0))
                        .setNegativeButton(Config.cancelText, new DialogClickListener(this, 1)).show();
                break;
            case 8:
                new AlertDialog.Builder(this).setMessage(Config.messageText)
                        .setPositiveButton(Config.confirmText, new DialogClickListener(this, 2))
                        .setNegativeButton(Config.cancelText, null).show();
                break;
            case 9:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 10:
                // The dialog is not cancellable, so it closes only through retry or exit.
                new AlertDialog.Builder(this).setMessage(Config.footerText).setCancelable(false)
                        .setPositiveButton(Config.retryText, new DialogClickListener(this, 3))
                        .setNegativeButton(Config.exitText, new DialogClickListener(this, 2)).show();
                break;
            case 11:
                this.inputRow.setVisibility(View.VISIBLE);
                break;
            case 12:
                this.inputRow.setVisibility(View.GONE);
                break;
            case 13:
                this.gameBean.imageLoader.inputField.setText("");
                break;
            case 15:
                // Hides the status and navigation bars; older versions use sticky immersive flags,
                // so the bars hide again after a swipe.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                break;
            case 17:
                this.gameBean.currentScene().onKey(14);
                break;
            case 19:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 20:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 22:
                new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.help)
                        .setPositiveButton(Config.confirmText, null).show();
                break;
        }
        // Every message, including numbers with no case, counts as handled.
        return true;
    }
}
