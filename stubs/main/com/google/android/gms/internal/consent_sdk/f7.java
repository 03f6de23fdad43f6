// Stand-in for the consent service's update request: no server to ask, the update completes.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import consent.ConsentCallback;

public final class f7 implements Runnable {
    private final d_2 client;
    private final z2_2.SuccessListener success;

    public f7(d_2 client, Activity activity, ConsentCallback parameters, z2_2.SuccessListener success, z2_2.FailureListener failure) {
        this.client = client;
        this.success = success;
    }

    @Override
    public void run() {
        this.client.h.c().complete();
        this.success.onConsentInfoUpdateSuccess();
    }
}
