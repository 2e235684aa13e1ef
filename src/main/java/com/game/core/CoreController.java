/*
 * Runs the game on a SurfaceView. A background thread, started when the surface is created, polls
 * the shared GameBean about every 16 ms and either updates the active scene or carries out a
 * pending state change. On the UI thread, onDraw measures the screen once after each
 * surfaceChanged and then keeps redrawing the current scene into the locked holder canvas. During
 * a transition the controller sets switching and posts a ViewResetTask to the main looper, and the
 * loop skips all scene work while switching is true. Touches reach the active scene in reference
 * coordinates.
 */
package com.game.core;

import graphics.DrawableSource;

import cache.BitmapCache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.game.ui.Scene;
import app.game.ui.ScreenMetrics;
import app.game.ui.ViewResetTask;

import com.game.wifichat.R;

import res.DrawableLoader;

public class CoreController extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public final SurfaceHolder holder;
    /**
     * Cleared by surfaceDestroyed to end the loop in run; surfaceCreated starts a new thread only
     * while this is false.
     */
    public boolean running;
    public final SceneRegistry scenes;
    public final DrawableSource sceneCache;
    /**
     * While true, each pass of run only sleeps; it is set just before a ViewResetTask is posted.
     */
    public boolean switching;
    /**
     * 1 means onDraw must recompute ScreenMetrics on its next call; 3 means onDraw draws the
     * current scene.
     */
    public int state;
    /**
     * Zero until the first update, which seeds this and lastUpdateTime with the current time so
     * that the first delta is 0.
     */
    public long lastFrameTime;
    public long lastUpdateTime;
    public final GameBean game;

    public CoreController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the application class to be GameBean; the registry and cache below are
        // taken from it, so it must be initialized first.
        this.game = (GameBean) context.getApplicationContext();
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.scenes = this.game.scenes;
        this.sceneCache = this.game.sceneCache;
        this.running = false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.state == 1) {
            ScreenMetrics screen = this.game.screen;
            Context context = getContext();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                screen.width = bounds.width();
                screen.height = bounds.height();
            } else {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                screen.width = metrics.widthPixels;
                screen.height = metrics.heightPixels;
            }
            // Scales are computed in the reference image's orientation and swapped back if the screen differs
            Drawable background = DrawableLoader.load(context, R.drawable.lobby_background);
            int imageWidth = background.getIntrinsicWidth();
            int imageHeight = background.getIntrinsicHeight();
            boolean imageLandscape = imageWidth > imageHeight;
            int screenWidth = screen.width;
            int screenHeight = screen.height;
            boolean screenLandscape = screenWidth > screenHeight;
            // Example: a 1280x752 landscape image on a 1080x2400 portrait screen swaps the values
            // to width 2400 and height 1080.
            if (imageLandscape != screenLandscape) {
                screen.width = screenHeight;
                screen.height = screenWidth;
            }
            int alignedWidth = screen.width;
            float widthF = alignedWidth;
            float imageScaleX = screen.imageScaleX = widthF / imageWidth;
            int alignedHeight = screen.height;
            float heightF = alignedHeight;
            float imageScaleY = screen.imageScaleY = heightF / imageHeight;
            // Base scales map the 1280x752 reference layout onto the aligned size; 2400 wide gives
            // 1.875 and 1080 high gives about 1.436.
            float baseScaleX = screen.scaleX = widthF / 1280.0F;
            float baseScaleY = screen.scaleY = heightF / 752.0F;
            // Swapping back puts width, height and every scale pair in the real screen
            // orientation, so scaleX always goes with the screen's x axis.
            if (imageLandscape != screenLandscape) {
                screen.width = alignedHeight;
                screen.height = alignedWidth;
                screen.imageScaleX = imageScaleY;
                screen.imageScaleY = imageScaleX;
                screen.scaleX = baseScaleY;
                screen.scaleY = baseScaleX;
            }
            // A 20-unit reference radius; at scaleX 1.875 this becomes 37.5 pixels.
            screen.cornerRadius = screen.scaleX * 20.0F;
            // Both caches are emptied after the scales change, so entries built under the previous
            // metrics are dropped.
            BitmapCache bitmapCache = this.game.imageCache;
            if (bitmapCache != null) {
                bitmapCache.entries.clear();
            }
            DrawableSource drawableSource = this.game.sceneCache;
            if (drawableSource != null) {
                drawableSource.entries.clear();
            }
            // The scene is reset only after the new metrics are stored. Moving to state 3 keeps
            // the measurement from running again until the next surfaceChanged.
            this.game.currentScene().onReset();
            this.state = 3;
        } else if (this.state == 3) {
            Scene c = this.scenes.scene(this.game.currentState);
            // lockCanvas can return null when the surface is unavailable; that frame is skipped,
            // and unlock runs only for a canvas that was locked.
            Canvas lockCanvas = this.holder.lockCanvas();
            if (lockCanvas != null) {
                c.draw(lockCanvas);
                this.holder.unlockCanvasAndPost(lockCanvas);
            }
        }
        // Requests another onDraw, so drawing repeats on the UI thread in either state.
        invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        GameBean game = this.game;
        if (game.currentState == game.nextState) {
            this.scenes.scene(this.game.currentState);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        GameBean game = this.game;
        if (game.currentState == game.nextState) {
            this.scenes.scene(this.game.currentState);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        GameBean game = this.game;
        // Touches are delivered only when no state change is pending. They are always reported as
        // consumed.
        if (game.currentState == game.nextState) {
            // Dividing by the scales turns screen pixels into reference units; x 960 at scaleX
            // 1.875 becomes 512.
            this.scenes.scene(this.game.currentState).onTouch(event.getX() / this.game.screen.scaleX, event.getY() / this.game.screen.scaleY, event);
        }
        return true;
    }

    @Override
    public final void run() {
        while (running) {
            if (!this.switching) {
                // The loop chooses its branch by whether the view currently skips drawing.
                if (!willNotDraw()) {
                    // -1, the starting value of currentState, only triggers a view reset with
                    // argument 1.
                    if (this.game.currentState == -1) {
                        this.switching = true;
                        new Handler(Looper.getMainLooper()).post(new ViewResetTask(this, 1));
                    } else if (this.game.currentState == -2) {
                        ((android.app.Activity) getContext()).finish();
                        return;
                    } else if (this.game.currentState == this.game.nextState) {
                        Scene c = this.scenes.scene(this.game.currentState);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (this.lastFrameTime == 0) {
                            this.lastFrameTime = currentTimeMillis;
                            this.lastUpdateTime = currentTimeMillis;
                        }
                        // The delta is the number of milliseconds since the previous update,
                        // usually about 16.
                        c.update(currentTimeMillis - this.lastFrameTime);
                        this.lastFrameTime = currentTimeMillis;
                        // onTick fires at most every 200 ms. With passes about 16 ms apart, that
                        // is roughly every 13th pass.
                        if (currentTimeMillis - this.lastUpdateTime >= 200) {
                            c.onTick();
                            this.lastUpdateTime = currentTimeMillis;
                        }
                    } else {
                        this.switching = true;
                        new Handler(Looper.getMainLooper()).post(new ViewResetTask(this, 1));
                    }
                } else if (this.game.nextState == -2 || this.game.nextState == -4) {
                    this.game.currentState = this.game.nextState;
                    ((android.app.Activity) this.game.appContext).finish();
                    return;
                } else if (this.game.nextState == -3) {
                    // -3 cancels the change by resetting nextState to currentState, then resumes
                    // the existing scene.
                    this.scenes.scene(this.game.nextState = this.game.currentState).onResume();
                    this.switching = true;
                    new Handler(Looper.getMainLooper()).post(new ViewResetTask(this, 0));
                } else {
                    // Any other target drops the previously made scenes and cached drawables,
                    // creates the new scene and only then commits currentState.
                    this.scenes.made.clear();
                    this.sceneCache.entries.clear();
                    this.scenes.scene(this.game.nextState).onCreate();
                    this.game.currentState = this.game.nextState;
                    this.switching = true;
                    new Handler(Looper.getMainLooper()).post(new ViewResetTask(this, 0));
                }
            }
            try {
                // The sleep runs on every pass, including passes spent switching; an interrupt is
                // only logged and the loop continues.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        setFocusable(true);
        // Guards against a second loop thread while one is still flagged as running.
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.running = false;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Any format or size change forces onDraw to remeasure the screen.
        this.state = 1;
    }
}
