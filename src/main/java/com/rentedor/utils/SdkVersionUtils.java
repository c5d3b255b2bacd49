/*
 * Reports whether the device runs API level 33 (TIRAMISU) or later.
 */
package com.rentedor.utils;

import android.os.Build;

public abstract class SdkVersionUtils {
    public SdkVersionUtils() {
    }

    public static boolean isAtLeastAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

}
