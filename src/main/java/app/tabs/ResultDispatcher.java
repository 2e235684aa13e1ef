/*
 * Runnable that passes the stored code and enabled flag to f on the owner's target when run; the
 * uri and bundle arguments are not stored.
 */
package app.tabs;

import android.net.Uri;
import android.os.Bundle;

public final class ResultDispatcher implements Runnable {
    public final int code;
    public final boolean enabled;
    public final ServiceOwner owner;

    public ResultDispatcher(ServiceOwner serviceOwner, int code, Uri uri, boolean enabled, Bundle bundle) {
        this.owner = serviceOwner;
        this.code = code;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.target.f(this.code, this.enabled);
    }
}
