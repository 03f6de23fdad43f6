// Stand-in for an androidx-style insets controller of API 30 and above.
package insets;

import android.view.View;

import viewcompat.ViewControllerCompat;

public final class WindowInsetsControllerCompat extends ViewControllerCompat {
    public WindowInsetsControllerCompat(View view) {
        super(view);
    }
}
