// Stand-in for the ads SDK's custom tabs callback target; its callbacks do nothing here.
package com.google.android.gms.internal.ads;

public class U7 {
    public void a() {
    }

    public void c() {
    }

    public void f(int relation, boolean result) {
    }
}
