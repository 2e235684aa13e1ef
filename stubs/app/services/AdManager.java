// Stand-in for the ads SDK's singleton that holds its services.
package app.services;

import com.google.android.gms.internal.ads.Zd;

public final class AdManager {
    public static final AdManager INSTANCE = new AdManager();
    public final Zd adService = new Zd();
}
