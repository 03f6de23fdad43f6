// Stand-in for the consent service's failure listener and its precondition helper.
package androidx.fragment.app;

import com.google.android.gms.internal.consent_sdk.ConsentInformation;

public final class FailureHandler implements ConsentInformation.FailureListener {
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public void onConsentInfoUpdateFailure(String message) {
    }
}
