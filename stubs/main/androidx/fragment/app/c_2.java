// Stand-in for the consent service's failure listener and its precondition helper.
package androidx.fragment.app;

import com.google.android.gms.internal.consent_sdk.z2_2;

public final class c_2 implements z2_2.FailureListener {
    public static void u(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public void onConsentInfoUpdateFailure(String message) {
    }
}
