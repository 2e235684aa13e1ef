/*
 * Asks a bound service, through a raw Binder transaction, to open a new session for a callback
 * wrapped in a ServiceOwner. newSession writes the interface token and the owner binder, sends
 * transaction 3 and reads a boolean reply. It returns a CustomTabsSession only when the service
 * answers true, and null on false or on RemoteException.
 */
package app.tabs;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.U7;

import app.session.CustomTabsSession;

import app.service.ServiceProxy;
import app.service.SessionCallback;

public final class SessionBinder {
    public final SessionCallback binder;
    public final ComponentName componentName;

    public SessionBinder(SessionCallback sessionCallback, ComponentName componentName) {
        this.binder = sessionCallback;
        this.componentName = componentName;
    }

    public final CustomTabsSession newSession(U7 callbackTarget) {
        ServiceOwner serviceOwner = new ServiceOwner(callbackTarget);
        try {
            // binder must be a ServiceProxy here, or the cast throws.
            ServiceProxy serviceProxy = (ServiceProxy) this.binder;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean created = false;
            try {
                data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                data.writeStrongBinder(serviceOwner);
                serviceProxy.remote.transact(3, data, reply, 0);
                // Rethrows any exception the remote side reported, before the result is read.
                reply.readException();
                if (reply.readInt() != 0) {
                    created = true;
                }
            } catch (Throwable th) {
                reply.recycle();
                data.recycle();
                throw th;
            }
            reply.recycle();
            data.recycle();
            if (!created) {
                return null;
            }
        } catch (RemoteException unused) {
            return null;
        }
        // The session gets the same ServiceOwner object that was sent to the service.
        return new CustomTabsSession(this.binder, serviceOwner, this.componentName);
    }
}
