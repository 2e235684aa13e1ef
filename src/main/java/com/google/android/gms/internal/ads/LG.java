package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

import app.net.MulticastClient;

/**
 * Gives a MulticastClient its Handler on this thread's looper, sends it message 1 and loops.
 */
public final class LG implements Runnable {
    public final Handler.Callback callback;
    public final MulticastClient client;
    public final int mode;

    public LG(Handler.Callback callback, MulticastClient client, int mode, boolean unused) {
        this.callback = callback;
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Looper.prepare();
        Handler handler = new Handler(Looper.myLooper(), this.callback);
        this.client.handler = handler;
        handler.sendEmptyMessage(1);
        Looper.loop();
    }
}
