package app.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives a MulticastClient its Handler on this thread's looper, sends it message 1 and loops.
 */
public final class ClientLooper implements Runnable {
    public final MulticastClient client;

    public ClientLooper(MulticastClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // prepare() must come first; without it myLooper() returns null and no Handler can be
        // made.
        Looper.prepare();
        Handler handler = new Handler(Looper.myLooper(), this.client);
        this.client.handler = handler;
        handler.sendEmptyMessage(1);
        Looper.loop();
    }
}
