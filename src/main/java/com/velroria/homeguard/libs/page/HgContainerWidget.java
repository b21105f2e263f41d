/*
 * Cycles through its children with flip animations. applyState(1) moves shownChild on round-robin,
 * makes only that child visible and flips it in; applyState(0) flips the current child out. The
 * show and hide listeners and playTask receive the animation ends between states. Resume and
 * preview-resume start the cycle, and their pause counterparts end it.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.velroria.homeguard.defaulttheme.SettingWeatherLayout;
import com.velroria.homeguard.libs.widget.HgAbstractWidget;
import com.velroria.tiffany.widget.Rotate3dAnimation;

/**
 * Holds the clock and the weather widget and shows them in turn, each for 3 s, while shown. Its
 * background is the colour chosen on the weather card.
 */
public class HgContainerWidget extends HgAbstractWidget {
	boolean animating;
	int state;
	int pendingState;
	Runnable playTask = new ContainerPlayRunnable(this);

	/**
	 * -1 means no child has been shown yet: the first applyState(1) turns it into 0, and
	 * applyState(0) returns early until then.
	 */
	private int shownChild = -1;
	private int layoutMode;
	/**
	 * Only the horizontal factor is kept, because setScale ignores sy.
	 */
	private float scaleX = 1f;

	public HgContainerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshChildren();
	}

	/**
	 * State 1 brings the next child in; state 0 takes the shown child out and stops the turns.
	 */
	void applyState(int newState) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		Animation animation;
		if (newState == 1) {
			// Wraps round: with two children, -1 becomes 0, then 1, then 0 again.
			shownChild = (shownChild + 1) % count;
			for (int i = 0; i < count; i++) {
				getChildAt(i).setVisibility(i == shownChild ? View.VISIBLE : View.INVISIBLE);
			}
			animation = new Rotate3dAnimation(Rotate3dAnimation.UP_IN);
			animation.setAnimationListener(new ContainerShowListener(this));
		} else {
			if (shownChild < 0) {
				return;
			}
			animation = new Rotate3dAnimation(Rotate3dAnimation.UP_OUT);
			// Keeps the child at the out-animation's end state once it finishes.
			animation.setFillAfter(true);
			animation.setAnimationListener(new ContainerHideListener(this));
		}
		getChildAt(shownChild).startAnimation(animation);
	}

	/**
	 * Paints the stored weather-card colour and redraws the children.
	 */
	public void refreshChildren() {
		int colorIndex = prefs.getInt("com.velroria.homeguard.DEFAULT.BGCOLOR", 0);
		// The stored index picks from bgColors, so it must lie within that array or this throws.
		setBackgroundColor(SettingWeatherLayout.bgColors[colorIndex]);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}

	public void setScale(float sx, float sy) {
		this.scaleX = sx;
	}

	@Override
	public void draw(Canvas canvas) {
		// In layout mode 1 the page stretches this view only vertically; the width is scaled here.
		if (layoutMode == 1) {
			canvas.save();
			// The pivot is the horizontal centre at the top edge, so with scaleX 0.5 a 400 px wide
			// view is drawn 200 px wide around x = 200.
			canvas.scale(scaleX, 1f, getWidth() / 2f, 0f);
			super.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
	}

	@Override
	public void onResume2() {
		applyState(1);
	}

	@Override
	public void onPause2() {
		applyState(0);
	}

	@Override
	public void onPreviewResume() {
		applyState(1);
	}

	@Override
	public void onPreviewPause() {
		applyState(0);
	}
}
