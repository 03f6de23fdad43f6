// Stand-in for the consent service's holder of the one consent information.
package com.google.android.gms.internal.consent_sdk;

public final class c7 {
    private final z2_2 info;

    c7(d_2 client) {
        this.info = new z2_2(client);
    }

    public z2_2 c() {
        return this.info;
    }
}
