package app.service;

import android.os.IBinder;

/**
 * The custom tabs service reached through its binder.
 */
public final class ServiceProxy implements SessionCallback {
    public final IBinder remote;

    public ServiceProxy(IBinder remote) {
        this.remote = remote;
    }
}
