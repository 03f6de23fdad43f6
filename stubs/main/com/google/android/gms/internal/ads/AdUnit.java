// Stand-in for the ad service's ad unit holder.
package com.google.android.gms.internal.ads;

public final class AdUnit {
    public String id;
}
