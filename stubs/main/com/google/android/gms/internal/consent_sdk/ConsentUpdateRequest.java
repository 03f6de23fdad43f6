// Stand-in for the consent service's update request: no server to ask, the update completes.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentRequestParameters;

/**
 * Ignores activity, parameters and failure listener; unlike the real service, never fails.
 */
public final class ConsentUpdateRequest implements Runnable {
    private final ConsentClient client;
    private final ConsentInformation.SuccessListener success;

    public ConsentUpdateRequest(ConsentClient client, Activity activity, ConsentRequestParameters parameters, ConsentInformation.SuccessListener success, ConsentInformation.FailureListener failure) {
        this.client = client;
        this.success = success;
    }

    @Override
    public void run() {
        this.client.informationHolder.get().complete();
        this.success.onConsentInfoUpdateSuccess();
    }
}
