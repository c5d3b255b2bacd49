package com.rentedor.utils;

import android.os.Build;

public abstract class SdkVersionUtils {
    public SdkVersionUtils() {
    }

    /**
     * API level 33 is Android 13.
     */
    public static boolean isAtLeastAndroid13() {
        return Build.VERSION.SDK_INT >= 33;
    }

}
