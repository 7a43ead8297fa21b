// Stand-in for SwipeLayout (com.daimajia.swipe.SwipeLayout): a row whose surface (last child) slides left to show
// the action views (first child) at its right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only the one layout described above is supported, with actions at the right edge. The library
 * also offers the other drag edges and show modes.
 */
public class SwipeLayout extends FrameLayout {
    /** Told when the row opens or closes. */
    public interface SwipeListener {
        /**
         * This listener has only open and close, while the library's listener also reports the
         * start of opening and closing, updates during a drag and the release of the finger.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private boolean open;
    private SwipeListener swipeListener;
    private float downX;
    private float downY;
    private float startShift;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private View bottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View surfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens the row, as a swipe to the left does. */
    public void open() {
        // This moves the surface instantly, while the library's open() animates it by default.
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean opened) {
        boolean changed = open != opened;
        open = opened;
        showShift(opened ? -bottomWidth() : 0);
        if (changed && swipeListener != null) {
            if (opened) {
                swipeListener.onOpen(this);
            } else {
                swipeListener.onClose(this);
            }
        }
    }

    private int bottomWidth() {
        View bottom = bottomView();
        if (bottom == null) return 0;
        if (bottom.getWidth() == 0) {
            bottom.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return bottom.getMeasuredWidth();
        }
        return bottom.getWidth();
    }

    private void showShift(float shift) {
        View surface = surfaceView();
        View bottom = bottomView();
        if (surface == null || bottom == null) return;
        surface.setTranslationX(shift);
        bottom.setVisibility(shift < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View actions = bottomView();
        if (actions != null) {
            // the action views sit at the right edge, under the surface
            int width = actions.getMeasuredWidth();
            actions.layout(right - left - getPaddingRight() - width, actions.getTop(),
                    right - left - getPaddingRight(), actions.getBottom());
        }
        showShift(open ? -bottomWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                View surface = surfaceView();
                startShift = surface == null ? 0 : surface.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    showShift(Math.max(-bottomWidth(), Math.min(0, startShift + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    View surface = surfaceView();
                    setOpen(surface != null && surface.getTranslationX() < -bottomWidth() / 2f);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
