// Stand-in for the ads SDK's state precondition check.
package com.google.android.gms.internal.ads;

public final class cw {
    public static void f0(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
