// Stand-in for an androidx-style edge-to-edge helper of API 30 and above.
package insets;

import android.view.Window;

import compat.EdgeToEdgeHelper;
import viewcompat.ViewControllerCompat;

/**
 * Sets the behaviour through controller.impl.view's platform insets controller.
 */
public class WindowInsetsHelperApi30 extends EdgeToEdgeHelper {
    public WindowInsetsHelperApi30(Window window, ViewControllerCompat controller, int behavior) {
        super(window, controller, behavior);
    }

    @Override
    public void applySystemBarBehavior() {
        this.controller.impl.view.getWindowInsetsController().setSystemBarsBehavior(this.behavior);
    }
}
