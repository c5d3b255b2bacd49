/*
 * Tells whether an Activity is absent, finishing or already destroyed.
 */
package com.rentedor.utils;

import android.app.Activity;

public abstract class ActivityCompatHelper {

    /**
     * Null counts as destroyed, so callers can return early before touching UI.
     */
    public static boolean isActivityDestroyed(Activity activity){
        if(activity == null){
            return true;
        }

        if(activity.isFinishing()){
            return true;
        }

        if (activity.isDestroyed()){
            return true;
        }

        return false;
    }
}
