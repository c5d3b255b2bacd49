/*
 * Reports the process name, from the platform on Android 9 and later and from the application info
 * before that.
 */
package com.rentedor.pi;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public abstract class ApkHelper {
    /**
     * 当前进程名，如 com.rentedor.pi 或 com.rentedor.pi:work
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return context.getApplicationInfo().processName;
    }
}
