/*
 * Lazily builds one shared instance holding a HandlerHolder, and posts runnables through a
 * main-looper handler that is itself created on the first post.
 */
package app.thread;

import android.os.Looper;

import task.TaskHolder;

/**
 * Singleton holding the shared handler state; can post work to the main thread.
 */
public final class AppTaskExecutor extends TaskHolder {
    public static final DispatchExecutor mainExecutor=new DispatchExecutor(0);
    public HandlerHolder state;
    public static volatile AppTaskExecutor instance;
    public AppTaskExecutor() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked fast path skip the lock once
     * the instance exists.
     */
    public static AppTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                AppTaskExecutor appTaskExecutor = new AppTaskExecutor();
                appTaskExecutor.state = new HandlerHolder();
                // state is assigned before the instance is published, so no caller of the fast
                // path sees a null state.
                instance=appTaskExecutor;
            }
        }
        return instance;
    }

    public final void postToMain(Runnable runnable) {
        HandlerHolder handlerHolder = this.state;
        // Re-checked under the holder's lock so concurrent first posts create only one handler.
        if (handlerHolder.handler == null) {
            synchronized (handlerHolder.lock) {
                if (handlerHolder.handler == null) {
                    handlerHolder.handler = HandlerHolder.create(Looper.getMainLooper());
                }
            }
        }
        handlerHolder.handler.post(runnable);
    }
}
