/*
 * Turns raw touch events on a TwinklingRefreshLayout into pull-down and pull-up drags.
 * dispatchTouchEvent records the down point. Once a mainly vertical move passes t() at an edge the
 * layout allows, it sends the content a synthetic cancel and starts feeding clamped drag offsets
 * to j(). At ACTION_UP a drag sets a pending top or bottom flag, which onRelease later turns into
 * a j().G or j().H call unless scrolling is reported. onScroll separately reports fast scrolls
 * past the threshold to j().A or j().x.
 */
package app.refresh;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.utils.ScrollingUtil;

public class TouchCoprocessor implements TouchListener {
    protected TwinklingRefreshLayout.CoContext coprocessor;
    /**
     * The most recent move event. Synthetic cancel and down events copy its times and position.
     */
    private MotionEvent lastEvent;
    /**
     * Gesture origin. It is reset on ACTION_DOWN and again when a drag starts, so drag offsets
     * begin at zero.
     */
    private float downX;
    private float downY;

    private boolean dragging = false;
    private boolean topPending = false;
    private boolean bottomPending = false;
    /**
     * Ensures at most one synthetic down is sent per gesture after a drag returns to offset zero.
     */
    private boolean cancelSent = false;

    public TouchCoprocessor(TwinklingRefreshLayout.CoContext coprocessor) {
        if (coprocessor == null) {
            throw new NullPointerException("The coprocessor can not be null.");
        }
        this.coprocessor = coprocessor;
    }

    private void sendCancelEvent() {
        // Before any move there is nothing to copy, so no cancel is sent.
        if (lastEvent == null) {
            return;
        }
        MotionEvent last = lastEvent;
        // The cancel is stamped one long-press timeout after the last move and goes to the same
        // f() target as real events.
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        coprocessor.f(e);
    }

    private void sendDownEvent() {
        // Relies on lastEvent being set, which holds because this is only reached from the
        // ACTION_MOVE branch after it is assigned.
        MotionEvent last = lastEvent;
        MotionEvent e = MotionEvent.obtain(last.getDownTime(), last.getEventTime(), MotionEvent.ACTION_DOWN, last.getX(), last.getY(), last.getMetaState());
        coprocessor.f(e);
    }

    @Override
    public void onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY, float velocityX, float velocityY) {

        // Both checks can fire for the same event. distanceY at or above t() goes to A, and at or
        // below -t() goes to x, each given the truncated velocity.
        int touchSlop = coprocessor.t();

        if (coprocessor.F()) {
            if ((distanceY >= touchSlop) && !coprocessor.z()) {
                coprocessor.j().A((int) velocityY);
            }
        }
        if (coprocessor.y()) {
            if (distanceY <= -touchSlop) {
                coprocessor.j().x((int) velocityY);
            }
        }
    }

    @Override
    public boolean interceptDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onFling(MotionEvent down, MotionEvent e, float velocityX, float velocityY) {
        //nothing
    }

    @Override
    public void onRelease(MotionEvent e, boolean scrolling) {
        // Consumes the flags set at ACTION_UP and clears them even when scrolling suppresses the
        // calls.
        if (!scrolling && topPending) {
            coprocessor.j().G();
        }
        if (!scrolling && bottomPending) {
            coprocessor.j().H();
        }

        topPending = false;
        bottomPending = false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            // Every down resets drag state and is always forwarded and consumed.
            case MotionEvent.ACTION_DOWN:
                cancelSent = false;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                if (coprocessor.v()) {
                    if (!coprocessor.G()) {
                        coprocessor.W(false);
                    }
                    if (!coprocessor.x()) {
                        coprocessor.V(false);
                    }
                }
                coprocessor.f(event);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel that ends a drag is swallowed rather than forwarded. Only one
                // of the two pending flags is set, with I() checked first.
                if (dragging) {
                    if (coprocessor.I()) {
                        topPending = true;
                    } else if (coprocessor.H()) {
                        bottomPending = true;
                    }
                    dragging = false;
                    return true;
                } else {
                    return coprocessor.f(event);
                }
            case MotionEvent.ACTION_MOVE:
                lastEvent = event;
                float startY = event.getY() - downY;
                float startX = event.getX() - downX;
                // A drag starts only when vertical travel is at least the horizontal travel and
                // exceeds t(). For example, dx=5, dy=40 with t()=16 starts a downward drag if h
                // and c() also hold.
                if (!dragging && (Math.abs(startX) <= Math.abs(startY))) {
                    if (Math.abs(startY) > coprocessor.t()) {//drag
                        //go down top view
                        if (startY > 0 && ScrollingUtil.h(coprocessor.s(), coprocessor.t()) && coprocessor.c()) {
                            // The origin is re-based before the cancel so that offsets measured
                            // from here start at zero.
                            coprocessor.a0();
                            downX = event.getX();
                            downY = event.getY();
                            sendCancelEvent();
                            dragging = true;
                            return true;

                            //go up bottom view
                        } else if (startY < 0 && ScrollingUtil.g(coprocessor.s(), coprocessor.t()) && coprocessor.d()) {
                            coprocessor.Z();
                            downX = event.getX();
                            downY = event.getY();
                            dragging = true;
                            sendCancelEvent();
                            return true;
                        }
                    }
                }
                if (dragging) {
                    // If F() or y() holds, moves pass straight through instead of updating the
                    // drag offset.
                    if (coprocessor.F() || coprocessor.y()) {
                        return coprocessor.f(event);
                    } else if (!coprocessor.D() && coprocessor.I()) {
                        // Moving back past -t(), or content no longer passing h, also hands the
                        // move to f().
                        if (startY < -coprocessor.t() || !ScrollingUtil.h(coprocessor.s(), coprocessor.t())) {
                            coprocessor.f(event);
                        }
                        // Clamped to [0, 2*q()]. With q()=100, a startY of 250 becomes 200 and -30
                        // becomes 0.
                        startY = Math.max(0, Math.min(coprocessor.q() * 2, startY));
                        coprocessor.j().L(startY);
                    } else if(!coprocessor.C() && coprocessor.H()){
                        if (startY > coprocessor.t() || !ScrollingUtil.g(coprocessor.s(), coprocessor.t())) {
                            coprocessor.f(event);
                        }
                        // Clamped to [-2*p(), 0] and passed as a magnitude. With p()=80, a startY
                        // of -200 becomes -160, so K receives 160.
                        startY = Math.min(0, Math.max(-coprocessor.p() * 2, startY));
                        coprocessor.j().K(Math.abs(startY));
                    }

                    // The first time the offset lands exactly on zero, a synthetic down built from
                    // lastEvent is sent to f().
                    if (startY == 0 && !cancelSent) {
                        cancelSent = true;
                        sendDownEvent();
                    }
                    return true;
                } else {
                    return coprocessor.f(event);
                }
            // Any other action is forwarded unchanged.
            default:
                return coprocessor.f(event);
        }
    }

    @Override
    public boolean interceptUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchStart(MotionEvent ev) {
        //nothing
    }
}
