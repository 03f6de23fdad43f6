// Stand-in for the consent service's consent information. Its region needs no form, so ads may
// be requested once an update has completed.
package com.google.android.gms.internal.consent_sdk;

public final class z2_2 {
    public interface SuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface FailureListener {
        void onConsentInfoUpdateFailure(String message);
    }

    public final d_2 b;
    public final d_2 d;
    public final Object c = new Object();
    // An update is in progress.
    public boolean e;
    private boolean updated;

    z2_2(d_2 client) {
        this.b = client;
        this.d = client;
    }

    // Whether ads may be requested.
    public boolean a() {
        synchronized (this.c) {
            return this.updated;
        }
    }

    void complete() {
        synchronized (this.c) {
            this.e = false;
            this.updated = true;
        }
    }
}
