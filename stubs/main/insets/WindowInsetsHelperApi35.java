// Stand-in for an androidx-style edge-to-edge helper of API 35 and above.
package insets;

import android.view.Window;

import viewcompat.ViewControllerCompat;

public class WindowInsetsHelperApi35 extends WindowInsetsHelperApi30 {
    public WindowInsetsHelperApi35(Window window, ViewControllerCompat controller, int behavior) {
        super(window, controller, behavior);
    }
}
