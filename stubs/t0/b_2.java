// Stand-in for Google's ads SDK interstitial load callback.
package t0;

public abstract class b_2 {
    public abstract void b(i0.k_2 loadAdError);

    public abstract void d(Object ad);
}
