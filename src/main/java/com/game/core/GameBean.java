/*
 * Application object that holds the state shared by CoreController and the scenes: the current and
 * pending state numbers, the scene registry, screen metrics, two drawable caches, networking
 * objects and the Config strings. initialize builds these objects with empty concurrent maps and
 * reads strings from appContext's resources, so appContext must be set before it is called.
 * initDevice records the device model, picks a random colour and creates a session cache with
 * limit 50. The controller loop requests a transition whenever nextState differs from
 * currentState.
 */
package com.game.core;

import graphics.DrawableSource;

import cache.BitmapCache;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import app.game.ui.Scene;
import app.game.ui.ScreenMetrics;

import app.net.MulticastClient;
import app.net.SocketManager;

import app.ui.ImageLoader;
import app.ui.RandomUtil;

import app.config.Config;

import com.game.wifichat.R;

import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

public class GameBean extends Application {
    public Context appContext;
    /**
     * A transition is requested whenever this differs from currentState; the negative values -2,
     * -3 and -4 are handled separately by the loop.
     */
    public int nextState;
    /**
     * Starting at -1 makes the controller post a view reset before any scene runs.
     */
    public int currentState = -1;
    public SceneRegistry scenes;
    public ScreenMetrics screen;
    public BitmapCache imageCache;
    public DrawableSource sceneCache;
    public ConcurrentSkipListMap sessionCache;
    public int sessionLimit;
    public SocketManager network;
    public MulticastClient udpServer;
    public MulticastClient udpClient;
    public String deviceModel = "";
    public int colour;
    public Handler handler;
    public ImageLoader imageLoader;
    public String text;
    public int textSize = 40;

    /**
     * The scene comes from the registry, keyed by the current state number.
     */
    public final Scene currentScene() {
        return scenes.scene(currentState);
    }

    public final void initialize() {
        this.currentState = -1;
        // Starting with nextState 2 means that state 2 is the first scene created once the
        // controller's creation branch runs.
        this.nextState = 2;
        this.screen = new ScreenMetrics();
        SceneRegistry sceneRegistry = new SceneRegistry();
        sceneRegistry.bean = this;
        sceneRegistry.made = new ConcurrentSkipListMap<>();
        this.scenes = sceneRegistry;
        DrawableSource drawableSource = new DrawableSource();
        drawableSource.game = this;
        drawableSource.entries = new ConcurrentSkipListMap<>();
        this.sceneCache = drawableSource;
        BitmapCache bitmapCache = new BitmapCache();
        bitmapCache.game = this;
        bitmapCache.entries = new ConcurrentSkipListMap<>();
        this.imageCache = bitmapCache;
        SocketManager socketManager = new SocketManager();
        socketManager.buffer = new byte[4];
        socketManager.pending = new ConcurrentSkipListMap<>();
        socketManager.sessions = new ConcurrentSkipListMap<>();
        socketManager.queue = new ConcurrentSkipListMap<>();
        this.network = socketManager;
        // The client created with argument 1 receives this bean as its target; the one created
        // with 0 gets no target here.
        MulticastClient multicastClient = new MulticastClient(1);
        multicastClient.target = this;
        this.udpServer = multicastClient;
        this.udpClient = new MulticastClient(0);
        // appContext is dereferenced here, so it must be non-null by now.
        Resources resources = this.appContext.getResources();
        Config.titleText = resources.getString(R.string.config_title);
        Config.messageText = resources.getString(R.string.config_message);
        Config.confirmText = resources.getString(R.string.config_confirm);
        Config.cancelText = resources.getString(R.string.config_cancel);
        Config.retryText = resources.getString(R.string.config_retry);
        Config.exitText = resources.getString(R.string.config_exit);
        Config.footerText = resources.getString(R.string.config_footer);
        // initDevice replaces this 0 with a random pick, so calling it after initialize keeps the
        // random colour.
        this.colour = 0;
    }

    public final void initDevice() {
        this.deviceModel = Build.MODEL;
        // The float is drawn from 0 inclusive to 1 exclusive before RandomUtil.pick maps it to a
        // colour.
        this.colour = RandomUtil.pick(new Random().nextFloat());
        this.sessionCache = new ConcurrentSkipListMap();
        this.sessionLimit = 50;
    }
}
