// Stand-in for zerobranch SwipeLayout: a FrameLayout row. In XML its FIRST child is the dragged content and its
// SECOND child is the right view, laid at the right edge behind the content and shown when the content is
// dragged or flung to the left (it opens by the right view's width). close() slides the content back.
package com.zerobranch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private View content;
    private View rightView;
    private final int touchSlop;
    private final int minFling;
    private float downX, downY, startTranslation;
    private boolean dragging;
    private VelocityTracker velocity;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are taken by child position and no XML attribute is read, whereas the library
        // finds its dragged, right and left views through its draggedItem, rightItem and leftItem
        // attributes.
        content = getChildAt(0);
        rightView = getChildAt(1);
        rightView.setVisibility(INVISIBLE);
        content.bringToFront();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = rightView.getMeasuredWidth();
        int r = getWidth() - getPaddingRight();
        rightView.layout(r - w, rightView.getTop(), r, rightView.getBottom());
    }

    public void close() {
        slideTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) break;
                float t = Math.max(-rightView.getWidth(), Math.min(0, startTranslation + ev.getX() - downX));
                content.setTranslationX(t);
                rightView.setVisibility(t < 0 ? VISIBLE : INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) break;
                velocity.computeCurrentVelocity(1000);
                float vx = velocity.getXVelocity();
                boolean open = Math.abs(vx) > minFling ? vx < 0 : content.getTranslationX() < -rightView.getWidth() / 2f;
                slideTo(open ? -rightView.getWidth() : 0);
                break;
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startTranslation = content.getTranslationX();
            dragging = false;
            if (velocity != null) velocity.recycle();
            velocity = VelocityTracker.obtain();
        }
        if (velocity != null) velocity.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void slideTo(final float translation) {
        if (translation < 0) rightView.setVisibility(VISIBLE);
        content.animate().translationX(translation).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (translation == 0) rightView.setVisibility(INVISIBLE);
            }
        });
    }
}
