package app.bubbles.game;

import com.google.android.gms.internal.consent_sdk.z2_2;
import com.norralix.bubbleshooter.BubbleShooter;

// Called when the consent information has been updated: loads the banner once ads may be requested.
public final class GameCallback implements z2_2.SuccessListener {
    public final BubbleShooter activity;

    public GameCallback(BubbleShooter activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        if (this.activity.consentInfo.a()) {
            this.activity.loadAd();
        }
    }
}
