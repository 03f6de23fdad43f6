// Stand-in for the consent service's consent information. Its region needs no form, so ads may
// be requested once an update has completed.
package com.google.android.gms.internal.consent_sdk;

public final class ConsentInformation {
    public interface SuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface FailureListener {
        void onConsentInfoUpdateFailure(String message);
    }

    // The client that runs the update, and the one that logs the request times.
    public final ConsentClient client;
    public final ConsentClient requestLog;
    public final Object lock = new Object();
    public boolean requestInProgress;
    private boolean updated;

    ConsentInformation(ConsentClient client) {
        this.client = client;
        this.requestLog = client;
    }

    public boolean canRequestAds() {
        synchronized (this.lock) {
            return this.updated;
        }
    }

    void complete() {
        synchronized (this.lock) {
            this.requestInProgress = false;
            this.updated = true;
        }
    }
}
