// Stand-in for the ads SDK's clearcut logging configuration.
package com.google.android.gms.internal.ads;

public final class e4 {
}
