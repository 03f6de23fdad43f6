package app.bubbles.game;

import com.google.android.gms.internal.consent_sdk.ConsentInformation;
import com.norralix.bubbleshooter.BubbleShooter;

// Called when the consent information has been updated: loads the banner once ads may be requested.
public final class GameCallback implements ConsentInformation.SuccessListener {
    public final BubbleShooter activity;

    public GameCallback(BubbleShooter activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        if (this.activity.consentInfo.canRequestAds()) {
            this.activity.loadAd();
        }
    }
}
