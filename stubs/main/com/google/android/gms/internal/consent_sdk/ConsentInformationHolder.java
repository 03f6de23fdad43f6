// Stand-in for the consent service's holder of the one consent information.
package com.google.android.gms.internal.consent_sdk;

public final class ConsentInformationHolder {
    private final ConsentInformation information;

    ConsentInformationHolder(ConsentClient client) {
        this.information = new ConsentInformation(client);
    }

    public ConsentInformation get() {
        return this.information;
    }
}
