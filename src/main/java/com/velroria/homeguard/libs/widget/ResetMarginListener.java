/*
 * When an animation ends, snaps the owner's handle back to its start by zeroing its left margin;
 * start and repeat events are ignored.
 */
package com.velroria.homeguard.libs.widget;

import android.view.animation.Animation;

class ResetMarginListener implements Animation.AnimationListener {
	final HgUnlockWidget owner;

	ResetMarginListener(HgUnlockWidget owner) {
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation) {
		this.owner.handleParams.leftMargin = 0;
		// Reapplying the params makes the view lay out again with the new margin.
		this.owner.handle.setLayoutParams(this.owner.handleParams);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
