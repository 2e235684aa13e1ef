/*
 * Runnable that calls one method on the owner's target, chosen by the constructor that built it.
 * The name-taking constructor sets mode 0 and runs a, and the bundle-only one sets mode 1 and runs
 * c. The name and bundle arguments are not stored.
 */
package app.tabs;

import android.os.Bundle;

public final class ServiceTask implements Runnable {
    public final int mode;
    public final ServiceOwner owner;

    public ServiceTask(ServiceOwner serviceOwner, String name, Bundle bundle) {
        this.mode = 0;
        this.owner = serviceOwner;
    }

    public ServiceTask(ServiceOwner serviceOwner, Bundle bundle) {
        this.mode = 1;
        this.owner = serviceOwner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.target.a();
                return;
            default:
                this.owner.target.c();
                return;
        }
    }
}
