/*
 * Slide-to-unlock control: it inflates one of two track layouts chosen by a stored preference and
 * acts as its own touch listener. A drag moves the handle by changing its left margin, clamped to
 * maxMargin, and vibrates once on crossing unlockThreshold. On release, a handle at or past the
 * threshold animates to the end with an UnlockCompleteListener; otherwise it animates back with a
 * ResetMarginListener. handleParams holds the handle's layout params and is shared by the touch
 * code, both animations and onPause2. onPause2 puts the margin back to 0.
 */
package com.velroria.homeguard.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.DeviceUtils;

import java.util.ArrayList;

public class HgUnlockWidget extends HgAbstractWidget implements View.OnTouchListener {

    // Touch states of the drag handle
    private static final int TOUCH_STATE_RESET = 0;
    private static final int TOUCH_STATE_READY = 1;
    private static final int TOUCH_STATE_SCROLLING = 2;

    /**
     * Indexed by the stored background-color preference, so that value must lie in 0 to 4. Only
     * the type 0 layout uses this table.
     */
    private static final int bgColors[] = {
        -1077342168, -1073751541, -1085894401, -1081190401, -1085255600
    };

    private ImageView arrowView;
    private ImageView background;
    /**
     * X of the last move that was applied; each later move adds only the distance since then.
     */
    private int lastTouchX = 0;
    /**
     * Cleared when the handle reaches unlockThreshold and set again once it falls back below, so
     * one crossing gives one vibration.
     */
    private boolean canVibrate = true;
    FrameLayout.LayoutParams handleParams;
    /* package */ View handle;
    /* package */ int maxMargin;
    private FrameLayout layoutView;
    /* package */ int unlockThreshold;
    /* package */ boolean sizesMeasured = false;
    /* package */ FrameLayout container;
    private int touchState;

    public HgUnlockWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public int getTouchState() {
        return touchState;
    }

    /**
     * A touch goes from RESET to READY, either on a down inside the handle's width or on a move
     * within twice that width. The first move after READY only records x and switches to
     * SCROLLING. Later moves drag the handle, and an up while SCROLLING decides between unlock and
     * snap-back. Down events at or above the widget's height are consumed even when they miss the
     * handle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            switch(touchState) {
                case TOUCH_STATE_READY:
                    lastTouchX = x;
                    touchState = TOUCH_STATE_SCROLLING;
                    return true;
                case TOUCH_STATE_SCROLLING:
                    // Example: leftMargin 40, lastTouchX 100 and x 130 give newMargin 70.
                    int dx = x - lastTouchX;
                    handleParams = (FrameLayout.LayoutParams) handle.getLayoutParams();
                    int newMargin = dx + handleParams.leftMargin;
                    // A move that would bring the margin to 0 or below is ignored entirely.
                    // lastTouchX is also left alone, so the next move measures from the older x.
                    if (newMargin > 0) {
                        handleParams = (FrameLayout.LayoutParams) handle.getLayoutParams();
                        if (newMargin >= maxMargin) {
                            handleParams.leftMargin = maxMargin;
                        } else {
                            handleParams.leftMargin = newMargin;
                        }
                        handle.setLayoutParams(handleParams);
                        lastTouchX = x;

                        // This test uses the unclamped newMargin, so a drag beyond maxMargin still
                        // counts as reaching the threshold.
                        if (newMargin >= unlockThreshold) {
                            if (canVibrate) {
                                canVibrate = false;
                                DeviceUtils.vibrate(getContext(), 70L);
                            }
                        } else {
                            canVibrate = true;
                        }
                    }
                    return true;
                default:
                    // Outside both cases the event falls through to return false.
                    if (x < handle.getWidth() * 2 && y <= getHeight()) {
                        touchState = TOUCH_STATE_READY;
                        return false;
                    }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // An up in any other state is not consumed and leaves the state unchanged.
            if (touchState == TOUCH_STATE_SCROLLING) {
                touchState = TOUCH_STATE_RESET;
                if (handleParams == null) {
                    handleParams = (FrameLayout.LayoutParams) handle.getLayoutParams();
                }

                if (handleParams.leftMargin >= unlockThreshold) {
                    animateUnlock();
                    return true;
                }

                // If canVibrate is false here the margin is below the threshold, yet the handle is
                // left where it is with no animation.
                if (canVibrate) {
                    animateBack();
                    return true;
                }
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchState == TOUCH_STATE_READY) {
                return true;
            } else if (x < handle.getWidth() && y <= getHeight()) {
                touchState = TOUCH_STATE_READY;
                return true;
            } else if (y <= getHeight()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Slides the handle back over 150 ms by minus its current margin. Because fill-after is not
     * set, the view returns to its laid-out margin when the animation ends unless the listener
     * changes it.
     */
    private void animateBack() {
        if (handleParams == null)
            handleParams = (FrameLayout.LayoutParams) handle.getLayoutParams();
        int margin = handleParams.leftMargin;
        AnimationSet animset = new AnimationSet(true);
        TranslateAnimation transanim = new TranslateAnimation(0.0F, -margin, 0.0F, 0.0F);
        animset.addAnimation(transanim);
        animset.setInterpolator(new AccelerateDecelerateInterpolator());
        animset.setAnimationListener(new ResetMarginListener(this));
        animset.setDuration(150L);
        handle.startAnimation(animset);
    }

    private void animateUnlock() {
        if (handleParams == null)
            handleParams = (FrameLayout.LayoutParams) handle.getLayoutParams();
        int margin = handleParams.leftMargin;
        AnimationSet animset = new AnimationSet(true);
        TranslateAnimation transanim = new TranslateAnimation(0.0F, maxMargin - margin, 0.0F, 0.0F);
        animset.addAnimation(transanim);
        // Fill-after keeps the handle drawn at maxMargin after the 100 ms animation, even though
        // its margin is not changed here.
        animset.setFillAfter(true);
        animset.setInterpolator(new AccelerateDecelerateInterpolator());
        animset.setAnimationListener(new UnlockCompleteListener(this));
        animset.setDuration(100L);
        handle.startAnimation(animset);
    }

    /**
     * Can be called again through refreshLayout. Each call drops the old layout, inflates the
     * chosen style and looks up its views. It also attaches another LayoutSizeListener to the view
     * tree observer.
     */
    private void inflateLayout() {
        ArrayList<Integer> layoutids = layoutIds();
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        int unlockType = getUnlockType();
        // The stored unlock type is an index into layoutIds, so only 0 and 1 are valid.
        int layoutId = layoutids.get(unlockType);

        // Without this removal, refreshLayout would stack a second track on top of the first.
        if (layoutView != null) {
            removeView(layoutView);
            layoutView = null;
        }
        layoutView = (FrameLayout) layoutInflater.inflate(layoutId, null);
        
        addView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        handle = findViewById(R.id.unlock_handle);
        background = findViewById(R.id.unlock_background);
        container = findViewById(R.id.unlock_track);

        setOnTouchListener(this);
        arrowView = findViewById(R.id.unlock_arrow);
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));

        switch (unlockType) {
        case 0:
            // the default style uses a configurable background color
            int colorId = prefs.getInt("com.velroria.homeguard.DEFAULT.BGCOLOR", 0);
            background.setBackgroundColor(bgColors[colorId]);
            break;
        default:
            break;
        }
    }

    /**
     * The order fixes the meaning of the unlock type preference: 0 selects the square style and 1
     * the circle style.
     */
    private ArrayList<Integer> layoutIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.layout.unlock_style_square);
        list.add(R.layout.unlock_style_circle);
        return list;
    }

    private int getUnlockType() {
        return prefs.getInt("com.velroria.homeguard.DEFAULT.UNLOCK_TYPE", 0);
    }

    public void refreshLayout() {
        inflateLayout();
    }

    /**
     * Moves the handle back to the start so the widget shows a reset slider on return. This does
     * nothing if no params were ever cached.
     */
    @Override
    public void onPause2() {
        super.onPause2();
        if (handleParams != null && handle != null) {
            handleParams.leftMargin = 0;
            handle.setLayoutParams(handleParams);
        }
    }
}
