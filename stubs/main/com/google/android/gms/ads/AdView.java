// Stand-in for the ad service's banner view: no ad network here, the banner is a plain box.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.internal.ads.AdUnit;

import ads.AdRequest;
import ads.AdSize;

public class AdView extends View {
    public final AdUnit adUnit = new AdUnit();
    public AdSize size;
    public AdRequest request;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    // Sets the banner size, in dp.
    public final void setAdSize(AdSize size) {
        this.size = size;
    }

    // Takes an ad request.
    public final void loadAd(AdRequest request) {
        this.request = request;
    }

    // Destroys the banner.
    public final void destroy() {
        this.destroyed = true;
        this.request = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
