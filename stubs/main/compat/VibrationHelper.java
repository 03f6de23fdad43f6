// Stand-in for an androidx-style vibration helper, done through the platform API.
package compat;

import android.os.VibrationEffect;

public final class VibrationHelper {
    public static VibrationEffect createOneShot(int millis) {
        return VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
