/*
 * Converts x and y gravity readings into one of four screen rotation angles, keeping 0 when
 * neither axis passes its threshold.
 */
package com.welvivel.util;

public abstract class AngleUtil {
    /**
     * 根据 x、y 方向的重力分量计算手机的旋转角度，结果为 0、90、180 或 270。
     */
    public static int getOrientationAngle(float x, float y) {

        // x 分量较大时按 ±4 判断横屏方向，否则按 ±7 判断竖屏方向
        int iAngle = 0;
        // Ties go to the y branch; x=5, y=2 gives 270, while x=-1, y=-3 passes no threshold and
        // gives 0.
        if (Math.abs(x) > Math.abs(y)) {
            if (x > 4) {
                iAngle = 270;
            } else if (x < -4) {
                iAngle = 90;
            }
        } else {
            if (y > 7) {
                iAngle = 0;
            } else if (y < -7) {
                iAngle = 180;
            }

        }
        return iAngle;
    }

}
