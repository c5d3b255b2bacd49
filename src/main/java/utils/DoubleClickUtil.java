/*
 * Disables a view's clicks and posts a task that re-enables them after debounceTime milliseconds,
 * which blocks repeated taps in between.
 */
package utils;

import android.view.View;

public abstract class DoubleClickUtil {


    /**
     *某一段时间内屏蔽点击
     * @param view
     */
    public static void debounceClick(final View view, long debounceTime) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, debounceTime);
    }
}
