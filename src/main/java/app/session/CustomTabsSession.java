/*
 * Groups the service it talks to, the binder that receives the service's callbacks, and the
 * component name of that service, all fixed when constructed.
 */
package app.session;

import android.content.ComponentName;

import app.service.SessionCallback;
import app.tabs.ServiceOwner;

/**
 * A session with the browser's custom tabs service.
 */
public final class CustomTabsSession {
    public final SessionCallback service;
    public final ServiceOwner callback;
    public final ComponentName componentName;

    public CustomTabsSession(SessionCallback service, ServiceOwner callback, ComponentName componentName) {
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
    }
}
