/*
 * Runs JavaScript in the page through MainActivity's static instance, and does nothing when none
 * is set.
 */
package org.apache.cordova.device;

import com.rentedor.pi.MainActivity;

public class Device {
    /**
     * 在页面中执行 js
     */
    public static void callJS(String js) {
        if (MainActivity.instance != null) {
            MainActivity.instance.execJs(js);
        }
    }
}
