/*
 * Implements a sliding on/off switch: a thumb view fills the switch, holds a half-width label, and
 * shows on or off by scrolling its content between two ends. Touch drags, taps and D-pad keys all
 * end in settle(), which picks the target end, starts a scroller and flips the thumb state at
 * once; computeScroll then animates the scroll and, when the scroller finishes, copies the thumb
 * state into the on flag, calls the listener if that flag changed, and updates the label. setOn
 * instead goes through setState, which jumps without animation.
 */
package com.velroria.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velroria.homeguard.R;

public class TFSlideSwitchView extends TFAbsSwitch {

    private SlideThumb thumb;
    /**
     * When true, dispatchDraw clips the children to a rounded rectangle with these radii; it
     * starts false and only dispatchDraw reads it.
     */
    private boolean clipRounded;
    private float radiusX = 7.0f;
	private float radiusY = 7.0f;
	/**
	 * Which text and background the label shows now; it starts true to match the label built as
	 * on, and lets updateLabel skip unchanged updates.
	 */
	boolean labelOn = true;

    public TFSlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TFSlideSwitchView(Context context) {
        this(context, null);
    }

    public TFSlideSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        Context context = getContext();
		// Starts on, matching the thumb's initial state 1 and labelOn, so all three agree before
		// any call.
		on = true;
		setBackgroundResource(R.drawable.switch_track); // default bg
		setPadding(0, 0, 0, 0);
        // The thumb fills the whole switch, so its scroll range comes from the switch's measured
        // size.
        if (thumb == null) {
            thumb = new SlideThumb(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            addView(thumb, params);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable bg = getBackground();
        if (bg != null) {
            // A width or height that is not exact is replaced by the background's intrinsic size
            // when that is positive; for example, an AT_MOST 300 width with a 120 px track
            // measures as exactly 120.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                int width = bg.getIntrinsicWidth();
                if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int height = bg.getIntrinsicHeight();
                if (height > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        // Clipping happens before the children draw, so the label cannot paint past the rounded
        // corners.
        if (clipRounded) {
            Path path = new Path();
            Rect clip = canvas.getClipBounds();
            RectF rect = new RectF(clip.left, clip.top, clip.right - clip.left, clip.bottom - clip.top);
            path.addRoundRect(rect, radiusX, radiusY, Path.Direction.CCW);
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }

	/**
	 * Plain setOn jumps without animation; setOnAnimated with true slides instead.
	 */
	@Override public void setOn(boolean on) {
        setOnAnimated(on, false);
    }

	private void updateLabel(boolean on) {
		Log.d("HomeGuard", "TFSlideSwitch - setOnChangeBg : b:" + on);
		if (labelOn != on) {
			if ( on) {
				((TextView) thumb.label).setText(R.string.capital_on);
				thumb.label.setBackgroundResource(R.drawable.common_btn_on);
			} else {
				((TextView) thumb.label).setText(R.string.capital_off);
				thumb.label.setBackgroundResource(R.drawable.common_btn_off);
			}
			labelOn = on;
		}
	}

    public void setOnAnimated(boolean on, boolean animate) {
        // The parent sets the flag and notifies the listener first, so when the thumb flips later
        // it finds the flag already matching and does not notify again.
        super.setOn(on);
		updateLabel(on);
        int thumbState = thumb.getState();
        // The thumb moves only when its state disagrees with the request: on with the thumb at 0
        // (off), or off with it at 1. Passing -1 makes setState flip from whatever state it holds.
        if ((on && thumbState == 0) || (!on && thumb.getState() == 1)) {
            thumb.setState(-1, animate);
		}
    }

    /**
     * Scrolling view that carries the label: scrollX at maxScroll (0) shows off with the label in
     * the left half, and scrollX at minScroll (minus half the width) shows on with the content
     * shifted so the label sits in the right half.
     */
    public class SlideThumb extends FrameLayout {
        /**
         * True from any layout request until the next layout; setState will not animate while it
         * is set, since the scroll ends may be stale.
         */
        private boolean needsLayout = true;
        /**
         * settle starts this scroller and computeScroll follows its current X.
         */
        private FlingScroller scroller;

        /**
         * Both ends are set while measuring the label: minScroll is minus half the thumb width and
         * maxScroll is 0.
         */
        private int minScroll;
        private int maxScroll;

        // -1: idle, 0: pointer down, 1: dragging
        private int touchState;
        // 1: on (scrolled to minScroll), 0: off (scrolled to maxScroll)
        private int state;

        private View label;
        private View onLabel;

        private boolean dragged;
        /**
         * Stays true while the pointer has not moved past tapSlop, so lifting it counts as a tap
         * that toggles.
         */
        private boolean tapPending;
        /**
         * Set while the scroller runs, so computeScroll knows to sync the on flag once it stops.
         */
        private boolean settling;

        /**
         * Distance from either end within which a released drag snaps to that end in settle.
         */
        private int touchSlop;
        /**
         * Movement allowed before a press stops being a tap; also the smallest step that can start
         * a drag.
         */
        private int tapSlop;
        private int downX;
        private int downY;

        public SlideThumb(Context context) {
            super(context);

            setBackgroundDrawable(null);
            setPadding(0, 0, 0, 0);
			ViewConfiguration vc = ViewConfiguration.get(context);
			// Integer division: a platform slop of 24 gives touchSlop 16 and tapSlop 8; a slop of
			// 8 gives 4 and 2.
			touchSlop = vc.getScaledTouchSlop() / 3 * 2;
			tapSlop = vc.getScaledTouchSlop() / 3;
            touchState = -1;
            // Starts in state 1 (on) to match the switch's initial flag.
            state = 1;

            onLabel = new TextView(context);
            addView(onLabel);
            // onLabel and label refer to the same view, so measuring gives it half the width.
            label = onLabel;
            label.setBackgroundResource(R.drawable.common_btn_on);
            ((TextView) label).setTextColor(Color.WHITE);
            ((TextView) label).setText(R.string.capital_on);
            ((TextView) label).setGravity(Gravity.CENTER);

            scroller = new FlingScroller(context);
        }

        @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            needsLayout = false;

            // After each layout the scroll snaps to the end that matches the state, so a resize
            // that changes minScroll keeps the label at its end.
            int scrollX = getScrollX();
            if (state == 0 && scrollX != maxScroll) {
                scrollTo(maxScroll, 0);

            } else if (state == 1 && scrollX != minScroll) {
                scrollTo(minScroll, 0);
            }
        }

        @Override protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec,
                int heightUsed) {
            int width = MeasureSpec.getSize(widthSpec);
            int height = MeasureSpec.getSize(heightSpec);
            // The label is measured at half the width and full height; for example, width 120
            // gives a 60 px label, minScroll -60 and maxScroll 0.
            if (child == label) {
                if (onLabel == label) {
                    child.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
                } else {
                    super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
                }
                if (!dragged) {
                    minScroll = -width / 2;
                    maxScroll = 0;
                }
            } else {
                super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
            }
        }

        @Override public void requestLayout() {
            needsLayout = true;
            super.requestLayout();
        }

        /**
         * With any child present every touch is intercepted, so the label never receives touches
         * and onTouchEvent here does all the handling.
         */
        @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
            return getChildCount() > 0;
        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            if (getChildCount() <= 0) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (touchState == 2) {
                        touchState = 1;
                    } else {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        // A new press records its start point, enters the pressed state and counts
                        // as a tap until movement says otherwise.
                        touchState = 0;

                        tapPending = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int x = (int)event.getX();
                    int y = (int)event.getY();

                    switch (touchState) {
                        case 0: {
                            // dx is positive when the finger moves left, which raises scrollX
                            // toward maxScroll (off).
                            int dx = downX - x;
                            int dy = downY - y;
                            // Compared as squared distances to avoid a square root; with tapSlop
                            // 8, a diagonal move of 6 by 6 px gives 72, over 64, so the tap is
                            // dropped.
                            if ((dx * dx + dy * dy) > (tapSlop * tapSlop)) {
                                tapPending = false;
                            }

                            // Once a drag starts, downX follows the finger, so later moves scroll
                            // by the change since the last event.
                            if (dragBy(dx)) {
                                downX = x;
                                tapPending = false;
                            }
                            break;
                        }

                        case 1: {
                            // While dragging, each move scrolls by the change since the last
                            // event, clamped to the two ends.
                            scrollClamped(downX - x);
                            downX = x;
                            break;
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    switch (touchState) {
                        case 0: {
                            // A press released without moving past tapSlop toggles the switch; a
                            // short move that never became a drag does nothing.
                            if (tapPending) {
                                settle();
                            }

                            touchState = -1;
                            break;
                        }

                        case 1: {
                            // A finished drag settles to an end; settle also returns touchState to
                            // idle.
                            settle();
                            break;
                        }
                    }
					break;
				}
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled drag still settles, so the thumb does not rest between the ends;
                    // a cancelled press does not toggle.
                    switch (touchState) {
                        case 1: {
                            settle();
                            break;
                        }
                    }
                    touchState = -1;
                    break;
                }
            }
            return true;
		}


        @Override public boolean dispatchKeyEvent(KeyEvent event) {
            if (getChildCount() <= 0) return super.dispatchKeyEvent(event);

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            // Left only turns an on switch off and right only turns an off switch
                            // on, while center and enter toggle; these key presses are consumed
                            // whether or not anything changes.
                            if (state == 1) settle();
                            return true;
                        }

                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            if (state == 0) settle();
                            return true;
                        }

                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            settle();
                            return true;
                        }
                    }
                    break;
                }
            }
            return super.dispatchKeyEvent(event);
        }

        @Override public void computeScroll() {
            // While the scroller runs, each frame moves toward its current X through scrollClamped
            // and posts another redraw, which calls computeScroll again.
            if (scroller.computeScrollOffset()) {
                int scrollX = getScrollX();
                scrollClamped(scroller.getCurrX() - scrollX);
                postInvalidate();
                settling = true;
            } else {
                // When the animation ends, the on flag is synced from the thumb state and the
                // listener is called only if the flag changes; the parent cast holds because
                // initView adds the thumb to this switch.
                if (settling) {
                    if (state == 0) {
						if (TFSlideSwitchView.this.on && TFSlideSwitchView.this.listener != null) {
                            TFSlideSwitchView.this.listener.onCheckedChanged((TFAbsSwitch) getParent(), false);
                        }
                        TFSlideSwitchView.this.on = false;
                    } else if (state == 1) {
                        if (!TFSlideSwitchView.this.on && TFSlideSwitchView.this.listener != null) {
                            TFSlideSwitchView.this.listener.onCheckedChanged((TFAbsSwitch) getParent(), true);
                        }
                        TFSlideSwitchView.this.on = true;
                    }
                }
                settling = false;
				// Runs on every draw once the scroller is idle; updateLabel does nothing unless
				// the label disagrees with the flag.
				TFSlideSwitchView.this.updateLabel(TFSlideSwitchView.this.on);
			}
        }

        protected boolean dragBy(int dx) {
            int scrollX = getScrollX();
            scrollX += dx;

            // A drag begins only when the step exceeds tapSlop and the new position lies strictly
            // between the ends; for example, at rest off (scrollX 0), only a finger move to the
            // right, which gives a negative dx, can start it.
            if ((Math.abs(dx) > tapSlop) && (scrollX > minScroll) && (scrollX < maxScroll)) {
                scrollBy(dx, 0);
                touchState = 1;
                return true;
            }

            return false;
        }

        protected void scrollClamped(int dx) {
            if (dx != 0) {
                int nextScrollX = getScrollX() + dx;
                // Example with ends -60 and 0: at -50, a dx of -20 would reach -70, so the scroll
                // stops at -60; a dx of 0 does nothing.
                if (nextScrollX <= minScroll) {
                    scrollTo(minScroll, 0);
                } else if (nextScrollX >= maxScroll) {
                    scrollTo(maxScroll, 0);
                } else {
                    scrollBy(dx, 0);
                }
            }
        }

        protected void settle() {
            int scrollX = getScrollX();
            // A thumb strictly between the ends first picks its end: within touchSlop of maxScroll
            // it is treated as on, so the toggle below sends it off to maxScroll; within touchSlop
            // of minScroll it is treated as off, so it goes on; anywhere else the current state is
            // kept and toggled.
            if (scrollX > minScroll && scrollX < maxScroll) {
                if (scrollX > maxScroll - touchSlop) {
                    state = 1;
                } else if (scrollX < minScroll + touchSlop) {
                    state = 0;
                }
            }

            // The scroll starts toward the other end and state flips now, before the animation
            // runs; the on flag follows in computeScroll. With ends -60 and 0 and touchSlop 16, a
            // release at -5 lands at 0 (off), one at -50 lands at -60 (on), and one at -30 goes to
            // the end opposite the old state.
            if (state == 0) {
                scroller.startScroll(scrollX, 0, minScroll - scrollX, 0);
                state = 1;
            } else if (state == 1) {
                scroller.startScroll(scrollX, 0, maxScroll - scrollX, 0);
                state = 0;
            }

            // The redraw makes computeScroll run and pick up the new scroll.
            invalidate();
            touchState = -1;
        }

        public int getState() {
            return state;
        }

        public void setState(int stateId, boolean smooth) {
            if (stateId >= -1 || stateId < 2) {
                // -1 always proceeds and flips from the current state; another id proceeds only
                // when it differs from the current state.
                if (stateId == -1 || state != stateId) {
                    // After layout and when smooth, the flip is animated through settle; otherwise
                    // the scroll jumps and the on flag and listener are updated at once.
                    if (!needsLayout && smooth) {
                        settle();
                    } else if (state == 0) {
                        state = 1;
                        scrollTo(minScroll, 0);
                        if (!TFSlideSwitchView.this.on && TFSlideSwitchView.this.listener != null) {
                            TFSlideSwitchView.this.listener.onCheckedChanged((TFAbsSwitch) getParent(), true);
                        }
                        TFSlideSwitchView.this.on = true;
                    } else if (state == 1) {
                        state = 0;
                        scrollTo(maxScroll, 0);
                        if (TFSlideSwitchView.this.on && TFSlideSwitchView.this.listener != null) {
                            TFSlideSwitchView.this.listener.onCheckedChanged((TFAbsSwitch) getParent(), false);
                        }
                        TFSlideSwitchView.this.on = false;
                    }
                }

				// The label is refreshed even when nothing flipped.
				TFSlideSwitchView.this.updateLabel(TFSlideSwitchView.this.on);
            }
        }
    }
}
