// Stand-in for an androidx-style edge-to-edge helper, done through the platform API.
package compat;

import android.graphics.Color;
import android.view.Window;

import viewcompat.ViewControllerCompat;

public abstract class EdgeToEdgeHelper {
    protected final Window window;
    protected final ViewControllerCompat controller;
    protected final int behavior;

    protected EdgeToEdgeHelper(Window window, ViewControllerCompat controller, int behavior) {
        this.window = window;
        this.controller = controller;
        this.behavior = behavior;
    }

    // Makes the status and navigation bars transparent.
    public void configureSystemBars() {
        this.window.setStatusBarColor(Color.TRANSPARENT);
        this.window.setNavigationBarColor(Color.TRANSPARENT);
    }

    // Sets how hidden system bars come back: 1 by a swipe, 0 by a touch.
    public abstract void applySystemBarBehavior();
}
