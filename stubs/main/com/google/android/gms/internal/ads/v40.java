// Stand-in for the ad service's ad unit holder: a is the ad unit id.
package com.google.android.gms.internal.ads;

public final class v40 {
    public String a;
}
