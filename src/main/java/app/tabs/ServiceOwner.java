/*
 * Receives custom tabs callback transactions, reads each supported call's arguments from the
 * parcel on the binder thread, and posts a task holding them to a main-looper handler.
 */
package app.tabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.U7;

/**
 * The callback that the browser's custom tabs service calls: each call runs on the target on the main thread.
 */
public final class ServiceOwner extends Binder {
    public static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";
    public final U7 target;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ServiceOwner(U7 target) {
        this.target = target;
        // Records the descriptor that getInterfaceDescriptor reports; with a null owner,
        // queryLocalInterface gives no local object.
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 4:
                // onMessageChannelReady(extras)
                data.enforceInterface(DESCRIPTOR);
                // The arguments are read before posting, because the parcel is recycled once
                // onTransact returns.
                this.handler.post(new ServiceTask(this, readBundle(data)));
                return true;
            case 5:
                // onPostMessage(message, extras)
                data.enforceInterface(DESCRIPTOR);
                this.handler.post(new ServiceTask(this, data.readString(), readBundle(data)));
                return true;
            case 6:
                // onRelationshipValidationResult(relation, origin, result, extras)
                data.enforceInterface(DESCRIPTOR);
                int relation = data.readInt();
                // A nullable parcelable comes as an int flag followed by the object when the flag
                // is non-zero; reads must keep the sender's order.
                Uri origin = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                boolean result = data.readInt() != 0;
                this.handler.post(new ResultDispatcher(this, relation, origin, result, readBundle(data)));
                return true;
            default:
                // Binder answers the standard codes itself and returns false for unknown ones.
                return super.onTransact(code, data, reply, flags);
        }
    }

    public static Bundle readBundle(Parcel data) {
        // Zero flag means a null bundle.
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }
}
