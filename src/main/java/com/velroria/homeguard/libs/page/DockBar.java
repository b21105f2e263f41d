/*
 * A vertically stacked panel of pages that opens over a main view. toggle opens it on page 0,
 * hides the main view and starts a three-second auto-hide timer. Once it is open, another toggle
 * or an upward fling moves to the next page through showNext, and a downward fling, the timer or a
 * direct call closes it through hide. Touches pass through onInterceptTouchEvent, which claims the
 * gesture once vertical movement passes the touch slop, then onTouchEvent, which measures fling
 * velocity on release. expanded, currentIndex and touchState are shared by all these paths, and
 * setPreviewImage must be called before any page change.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velroria.homeguard.R;
import com.velroria.tiffany.widget.Rotate3dAnimation;

public class DockBar extends LinearLayout {
    /**
     * The only message code the auto-hide handler acts on; cancelAutoHide removes pending messages
     * by this code.
     */
    private static final int MESSAGE_AUTO_HIDE = 0;
    private int touchSlop;
    private float touchDownY;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    /**
     * Stays REST until a vertical move passes touchSlop; SCROLLING means the finger moved down
     * from touchDownY and leads to hide on a fling, and SCROLLING_BACK means it moved up and leads
     * to showNext.
     */
    private int touchState = TOUCH_STATE_REST;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_SCROLLING_BACK = 2;

    /**
     * Milliseconds from scheduleAutoHide until hide runs on the handler.
     */
    private static final int AUTO_HIDE_TIME = 3000;
    private int currentIndex;

    /**
     * True only between toggle opening the bar and hide closing it; showNext and hide do nothing
     * while it is false.
     */
    private boolean expanded;
    private boolean suppressed = false;

    private AnimationSet openAnimation;
    private AnimationSet closeAnimation;
    private AnimationSet restoreViewAnimation;
    private AnimationSet hideViewAnimation;

    private VelocityTracker velocityTracker;
    private View mainView;
    /**
     * -1 means no gesture is tracked; findPointerIndex then returns a negative index and the move
     * handlers skip the event.
     */
    private int activePointerId = -1;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs this view.
     */
    private AutoHideHandler handler = new AutoHideHandler();
    ImageView previewImage;
    PageGroup pageGroup;
    DockScreen dockScreen;

    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }
    
    private void initConfig() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.expanded = false;
        this.suppressed = false;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }
    
    Runnable soundCheckRunnable = new DockBarMediaRunnable(this); 

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.dockScreen =
            findViewById(R.id.bar_dock_screen);

        if (dockScreen != null) {
            dockScreen.setListener(new DockScreenToggleListener(this));
        }

        dockScreen.setDockBar(this);

        // soundCheckRunnable runs once, one second after inflation.
        postDelayed(soundCheckRunnable, 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both dimensions must be EXACTLY; otherwise measuring throws before any child is
        // measured.
        if (MeasureSpec.getMode(widthMeasureSpec) !=
            MeasureSpec.EXACTLY) {
            throw new IllegalStateException
                ("Workspace can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) !=
            MeasureSpec.EXACTLY) {
            throw new IllegalStateException
                ("Workspace can only be used in EXACTLY mode.");
        }

        final int widgetChildrenCount = getChildCount();
        for (int i = 0; i < widgetChildrenCount; i++) {
            final View child = getChildAt(i);
            // Each child gets the parent's own specs, so every page is measured at the full size
            // of the bar.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewTop;
        final int childCount = getChildCount();
        viewTop = 0;

        // Visible children are stacked from top 0, so a child's top is the sum of the heights of
        // the visible children before it; with three 400-pixel pages the third starts at 800, the
        // value showNext passes to scrollTo. GONE children are laid over the top of the bar
        // instead.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childHeight = child.getMeasuredHeight();
                child.layout(0, viewTop, child.getMeasuredWidth(),
                             viewTop + childHeight);
                viewTop += childHeight;
            } else {
                child.layout(left, 0, right, child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Every event goes to the velocity tracker, including those before the gesture is claimed,
        // so the release velocity covers the whole drag.
        trackVelocity(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex =
                    ev.findPointerIndex(activePointerId);
                // A negative index means the tracked pointer is not in this event, for example a
                // move with no recorded down; the move is ignored.
                if (pointerIndex < 0) {
                    Log.d("Homeguard.DockBar", "pointerIndex:" + pointerIndex);
                    break;
                }
                final int yDiff = (int)Math.abs(ev.getY(pointerIndex) - touchDownY);
                boolean yMoved = yDiff > touchSlop;
                if (yMoved) {
                    if (ev.getY(pointerIndex) > touchDownY) {
                        Log.d("Homeguard.DockBar", "onInterceptTouchEvent ACTION_MOVE yMoved");
                        touchState = TOUCH_STATE_SCROLLING;
                    } else {
                        // the dockbar is scrolling back
                        touchState = TOUCH_STATE_SCROLLING_BACK;
                    }
                }
                break;
			case MotionEvent.ACTION_DOWN:
            // Remember location of down touch
                touchDownY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
        }
        // Returning true once a direction is set takes the rest of the gesture from the children
        // and routes it to onTouchEvent.
        return touchState != TOUCH_STATE_REST;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        int pointerIndex;
        trackVelocity(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            // Remember location of down touch
                touchDownY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is only decided here if onInterceptTouchEvent has not already set it,
                // as when the touch starts on the bar itself and no child takes it.
                if (touchState == TOUCH_STATE_REST) {
                    pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        break;
                    }
                    final int yDiff = (int)Math.abs(ev.getY(pointerIndex) - touchDownY);
                    boolean yMoved = yDiff > touchSlop;
                    if (yMoved) {
                        // Scroll if the user moved their finger up or down
                        if (ev.getY(pointerIndex) > touchDownY) {
                            // moved down
                            Log.d("Homeguard.DockBar", "onTouchEvent ACTION_MOVE yMoved");
                            touchState = TOUCH_STATE_SCROLLING;
                        } else {
                            touchState = TOUCH_STATE_SCROLLING_BACK;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING)  {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second and capped at maxFlingVelocity; only its
                    // size is compared, so a release slower than minFlingVelocity leaves the bar
                    // as it is. The tracker is non-null here because trackVelocity ran at the top
                    // of this method.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    int initialVelocity =
                        (int)velocityTracker.getYVelocity();

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        hide();
                    }
                } else if (touchState == TOUCH_STATE_SCROLLING_BACK) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    int initialVelocity =
                        (int)velocityTracker.getYVelocity();

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        showNext();
                    }
                }
                // fall through to reset the touch state
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
        }
        // Every event is consumed so that, after a down, the following moves and the up keep
        // arriving here.
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void hide() {
        // Clearing the pending timer first stops a queued auto-hide from running after a manual
        // close.
        cancelAutoHide();
        // Does nothing when the bar is already closed or suppressed.
        if (!suppressed && expanded) {
            // closeAnimation exists only after toggle has run initAnimations; without it the bar
            // still closes, just without animation.
            if (closeAnimation != null) {
                this.startAnimation(closeAnimation);
                if (mainView != null) {
                    mainView.startAnimation(restoreViewAnimation);
                }
            }
            this.setVisibility(View.INVISIBLE);
            expanded = false;
            if (mainView != null)
                mainView.setVisibility(View.VISIBLE);
            invalidate();
        }
    }

    public void toggle() {
        bringToFront();
        // When already open, toggle pages forward instead of closing; on the last page it does
        // nothing, and the auto-hide countdown is not restarted in this branch.
        if (expanded) {
            showNext();
        } else {
            // Opening always starts on the first page with the scroll offset reset.
            setCurrentIndex(0);
            scrollTo(0, 0);

            // Animations are first built here, and expanded only becomes true after this, so
            // showNext, which needs openAnimation and hideViewAnimation, always finds them once
            // the bar is open.
            initAnimations();
            View child = getChildAt(currentIndex);
            child.startAnimation(openAnimation);

            if (mainView != null) {
                mainView.startAnimation(hideViewAnimation);
                mainView.setVisibility(View.GONE);
            }

            this.setVisibility(View.VISIBLE);
            expanded = true;
            invalidate();
            scheduleAutoHide();
        }
    }

    public void showNext() {
        // Needs the bar open and a following child; with three pages and currentIndex 2 the call
        // is ignored.
        if (expanded && ((currentIndex + 1) < getChildCount())) {
            View v = getChildAt(currentIndex);
            // Destroying the cache first forces a new snapshot of the page as it looks now rather
            // than reusing an older one.
            v.destroyDrawingCache();
            v.buildDrawingCache();
            Bitmap cache = v.getDrawingCache();
            // With no snapshot the page itself is animated out; otherwise the bitmap stands in for
            // it in previewImage, which is animated out either way while the next page animates
            // in.
            if (cache == null) {
                v.startAnimation(hideViewAnimation);
            } else {
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setImageBitmap(cache);
            }

            currentIndex++;

            View child = getChildAt(currentIndex);
            setCurrentIndex(currentIndex);
            child.startAnimation(openAnimation);

            previewImage.startAnimation(hideViewAnimation);

            // Scrolling to the child's top, which onLayout set to the summed heights above it,
            // brings the next page into view.
            scrollTo(0, child.getTop());
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setPageGroup(View group) {
        // Throws ClassCastException if the view is not a PageGroup.
        pageGroup = (PageGroup)group;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setSoundEnabled(Boolean enabled) {
        dockScreen.setSoundOn(enabled);
    }

    public void setPreviewImage(ImageView previewImage) {
        this.previewImage = previewImage;
    }

    private void initAnimations() {
        // Each set is built once and reused on later opens; all four run for 300 ms with
        // deceleration, and only hideViewAnimation has a listener.
        if (openAnimation == null) {
            openAnimation = new AnimationSet(true);
            this.openAnimation.setInterpolator(new DecelerateInterpolator());
            this.openAnimation.addAnimation(new Rotate3dAnimation(Rotate3dAnimation.DOWN_IN));
            this.openAnimation.setDuration(300L);
        }

        if (restoreViewAnimation == null) {
            restoreViewAnimation = new AnimationSet(true);
            restoreViewAnimation.setInterpolator(new DecelerateInterpolator());
            restoreViewAnimation.addAnimation(new Rotate3dAnimation(Rotate3dAnimation.FORWARD_IN));
            restoreViewAnimation.setDuration(300L);
        }

        if (closeAnimation == null) {
            closeAnimation = new AnimationSet(true);
            this.closeAnimation.setInterpolator(new DecelerateInterpolator());
            this.closeAnimation.addAnimation(new Rotate3dAnimation(Rotate3dAnimation.FORWARD_OUT));
            this.closeAnimation.setDuration(300L);
        }

        if (hideViewAnimation == null) {
            hideViewAnimation = new AnimationSet(true);
            this.hideViewAnimation.setInterpolator(new DecelerateInterpolator());
            this.hideViewAnimation.addAnimation(new Rotate3dAnimation(Rotate3dAnimation.DOWN_OUT));
            this.hideViewAnimation.setDuration(300L);
            this.hideViewAnimation.setAnimationListener(new ImageFadeOutListener(this));
        }
    }

    private void trackVelocity(MotionEvent ev) {
        // Taken lazily from the pool on the first event of a gesture and given back on up or
        // cancel, so each gesture starts with a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    } 

    public void cancelAutoHide() {
        handler.removeMessages(MESSAGE_AUTO_HIDE);
    }

    public void scheduleAutoHide() {
        // Cancelling first leaves at most one auto-hide pending, so each call restarts the
        // three-second countdown.
        cancelAutoHide();
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_AUTO_HIDE), AUTO_HIDE_TIME);
    }

    
    private class AutoHideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the auto-hide code is handled; it runs hide on the handler's thread.
            switch (msg.what) {
                case MESSAGE_AUTO_HIDE:
                    hide();
                    break;
            }
        }
    }

}
