// Stand-in for an androidx-style window helper, done through the platform API.
package display;

import android.view.Window;

public final class WindowUtils {
    // Lays the window out edge to edge: the decor view no longer fits the system windows.
    public static void prepareWindow(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
