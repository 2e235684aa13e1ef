// Stand-in for the ads SDK's clearcut logger: enabled flag b, and the log event a that takes the batch.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public final class rw {
    public boolean b;
    public Event a;

    public interface Event {
        void E1(byte[] data) throws RemoteException;

        void k1(int eventCode) throws RemoteException;

        void y(int count) throws RemoteException;

        void x0() throws RemoteException;

        void c() throws RemoteException;
    }
}
