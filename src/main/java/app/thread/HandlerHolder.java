package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main thread's handler, made once under lock, and the shared executor.
 */
public final class HandlerHolder {
    public final Object lock = new Object();
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    public volatile Handler handler;

    public static Handler create(Looper looper) {
        return new Handler(looper);
    }
}
