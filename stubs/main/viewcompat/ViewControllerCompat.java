// Stand-in for an androidx-style insets controller wrapper over a view.
package viewcompat;

import android.view.View;

public class ViewControllerCompat {
    public View view;
    // The controller that does the work.
    public ViewControllerCompat impl;

    public ViewControllerCompat() {
    }

    public ViewControllerCompat(View view) {
        this.view = view;
    }
}
