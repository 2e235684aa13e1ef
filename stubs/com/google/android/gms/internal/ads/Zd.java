// Stand-in for the ads SDK's service that holds its CacheStore.
package com.google.android.gms.internal.ads;

import app.storage.CacheStore;

public final class Zd {
    public final CacheStore cacheStore = new CacheStore();

    public CacheStore d() {
        return this.cacheStore;
    }
}
