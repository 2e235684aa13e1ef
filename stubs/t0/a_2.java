// Stand-in for Google's ads SDK interstitial (not served on Maven Central): it loads a blank ad and shows none.
package t0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.ka;

public abstract class a_2 {
    public static void load(Context context, String adUnitId, b_2 callback) {
        callback.d(new ka());
    }

    public abstract void show(Activity activity);
}
