/*
 * Resizes an activity's content view when the soft keyboard covers part of the window. A global
 * layout listener compares the bottom of the visible window frame with the root view height. When
 * more than a quarter of the window is hidden, it shrinks the content to the visible height;
 * otherwise it restores the height seen on the first layout.
 */
package com.rentedor.pi;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftHideKeyBoardUtil {
    private View contentView;
    private int originalHeight;
    private FrameLayout.LayoutParams contentParams;
    private boolean firstLayout = true;

    /**
     * 在Activity Oncreate里调用，注意前面要先setContentView
     */
    public static void attach(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity
                .findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            });
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }
    }

    private void adjustContentHeight() {
        int height = getVisibleHeight();
        if (firstLayout) {
            originalHeight = height;
            firstLayout = false;
        }
        if (height != previousHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int heightDiff = (rootHeight - height);
            // Example: a root of 2000 and a visible bottom of 1200 give a difference of 800, which
            // is above 500, so the content is set to 1200; a bottom of 1900 gives 100 and restores
            // the original height.
            if (heightDiff > (rootHeight / 4)) {
                contentParams.height = rootHeight - heightDiff;
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            previousHeight = height;
        }
    }

    private int previousHeight;

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
