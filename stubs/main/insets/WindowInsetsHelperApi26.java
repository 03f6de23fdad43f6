// Stand-in for an androidx-style edge-to-edge helper of API 26-29, which has no bar behaviour.
package insets;

import android.view.Window;

import compat.EdgeToEdgeHelper;
import viewcompat.ViewControllerCompat;

public class WindowInsetsHelperApi26 extends EdgeToEdgeHelper {
    public WindowInsetsHelperApi26(Window window, ViewControllerCompat controller, int behavior) {
        super(window, controller, behavior);
    }

    @Override
    public void applySystemBarBehavior() {
    }
}
