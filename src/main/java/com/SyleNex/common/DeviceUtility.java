package com.SyleNex.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class DeviceUtility {

    /**
     * Returns false when the user turned animations off in the system settings.
     */
    public static boolean canAnimate(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }
}
