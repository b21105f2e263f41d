/*
 * Animation listener for hiding an HgContainerWidget: while the animation runs, the widget is
 * flagged as animating with state 0, and the flag is cleared when it ends.
 */
package com.velroria.homeguard.libs.page;

import android.view.animation.Animation;

class ContainerHideListener implements Animation.AnimationListener {
	final HgContainerWidget widget;

	ContainerHideListener(HgContainerWidget instance) {
		widget = instance;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		widget.animating = true;
		widget.state = 0;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		widget.animating = false;
		// Cancels any playTask that ContainerShowListener posted, so a show followed by a hide
		// leaves nothing pending.
		widget.removeCallbacks(widget.playTask);
	}
};
