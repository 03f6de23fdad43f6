// Stand-in for the ad service's banner view: no ad network here, the banner is a plain box.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.internal.ads.v40;

import ads.AdListenerAdapter;
import ads.AdSize;

public class AdView extends View {
    public final v40 q = new v40();
    public AdSize size;
    public AdListenerAdapter request;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    // Sets the banner size, in dp.
    public final void d(AdSize size) {
        this.size = size;
    }

    // Takes an ad request.
    public final void b(AdListenerAdapter request) {
        this.request = request;
    }

    // Destroys the banner.
    public final void a() {
        this.destroyed = true;
        this.request = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
