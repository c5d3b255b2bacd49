/*
 * Watches fling gestures on the content of a TwinklingRefreshLayout and forwards every touch
 * callback to the optional inherited listener. onTouchStart records whether the content passes the
 * h and g edge checks, and onFling uses that record to skip flings that start past t() from an
 * edge already reached. A fast enough fling starts polling on flingHandler every 10 ms. When the
 * content reaches the edge in the fling's direction, the polling hands the velocity and the
 * elapsed tick count to j() once.
 */
package app.refresh;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.utils.ScrollingUtil;

/**
 * 惯性滑动
 */
public class FlingCoprocessor extends BaseCoprocessor {
    private float velocity;
    /**
     * Counts the 10 ms polls of the current fling. The value 60 means no fling is being tracked,
     * and it stops the polling loop.
     */
    private int flingTicks = 0;
    /**
     * Snapshots taken in onTouchStart and read by onFling for the same gesture.
     */
    private boolean atTop = false;
    private boolean atBottom = false;
    private boolean flinging = false;

    private Handler flingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int distance = layout.t();
            switch (msg.what) {
                // There is no break here on purpose: -1 falls into case 1 and is incremented, so a
                // new fling starts at tick 0.
                case 0: // 开始新一轮计数
                    flingTicks = -1;
                case 1:
                    flingTicks++;
                    View contentView = layout.s();
                    if (layout.b()) {
                        if (velocity >= 3000) {// 惯性向上滚动
                            // Positive velocity is checked with h and negative with g. Once a
                            // check passes, the fling is reported a single time and the ticks are
                            // forced to 60 so that no later poll reports it again.
                            if (ScrollingUtil.h(contentView, distance)) {// 列表到顶
                                layout.j().F(velocity, flingTicks);
                                velocity = 0;
                                flingTicks = 60;
                            }
                        } else if (velocity <= -3000) {// 惯性向下滚动
                            if (ScrollingUtil.g(contentView, distance)) {// 列表到底
                                layout.j().E(velocity, flingTicks);
                                velocity = 0;
                                flingTicks = 60;
                            }
                        }
                    }
                    // Re-polls every 10 ms for at most 60 polls, which is about 600 ms. For
                    // example, an edge reached on the 12th poll calls F(velocity, 12).
                    if (flingTicks < 60)// 惯性滚动未结束时继续检测
                        this.sendEmptyMessageDelayed(1, 10);
                    break;
                // Stops any running poll loop on its next tick.
                case 2:// reset
                    flingTicks = 60;
                    break;
                default:
                    break;
            }
        }
    };

    public FlingCoprocessor(TwinklingRefreshLayout.CoContext layout, TouchListener listener) {
        super(layout, listener);
    }

    @Override
    public void onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (listener != null) {
            listener.onScroll(down, e, distanceX, distanceY, velocityX, velocityY);
        }
    }

    @Override
    public boolean interceptDown(MotionEvent e) {
        return listener != null && listener.interceptDown(e);
    }

    @Override
    public void onFling(MotionEvent down, MotionEvent e, float velocityX, float velocityY) {
        if (listener != null) {
            listener.onFling(down, e, velocityX, velocityY);
        }

        if (!layout.h()) {
            return;
        }

        // Positive means the finger moved down. A swipe up from an edge that was already at the
        // bottom, or down from the top, is ignored beyond t().
        int deltaY = (int) (e.getY() - down.getY());
        if (deltaY < -layout.t() && atBottom) {
            return;
        }
        if (deltaY > layout.t() && atTop) {
            return;
        }

        velocity = velocityY;
        // Only flings of at least 3000 in either direction are tracked. Slower flings clear the
        // velocity and mark the poll loop as idle.
        if (Math.abs(velocityY) >= 3000) {
            flingHandler.sendEmptyMessage(0);
            flinging = true;
        } else {
            velocity = 0;
            flingTicks = 60;
        }
    }

    @Override
    public void onRelease(MotionEvent e, boolean scrolling) {
        if (listener != null) {
            // The listener sees scrolling only if this gesture actually started fling tracking.
            listener.onRelease(e, flinging && scrolling);
        }

        flinging = false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return listener != null && listener.dispatchTouchEvent(ev);
    }

    @Override
    public boolean interceptUp(MotionEvent e) {
        return listener != null && listener.interceptUp(e);
    }

    @Override
    public void onTouchStart(MotionEvent ev) {
        if (listener != null) {
            listener.onTouchStart(ev);
        }

        // Taken at touch start so onFling can compare against where the content was when the
        // finger went down.
        atTop = ScrollingUtil.h(layout.s(), layout.t());
        atBottom = ScrollingUtil.g(layout.s(), layout.t());
    }
}
