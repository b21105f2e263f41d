/*
 * Animation listener for showing an HgContainerWidget: it flags the widget as animating with state
 * 1, and when the animation ends it schedules playTask.
 */
package com.velroria.homeguard.libs.page;

import android.view.animation.Animation;

class ContainerShowListener implements Animation.AnimationListener {
	final HgContainerWidget widget;

	ContainerShowListener(HgContainerWidget instance) {
		widget = instance;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		widget.animating = true;
		widget.state = 1;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		widget.animating = false;
		// The task runs 3000 ms later and acts only if the widget is still in state 1 and not
		// animating.
		widget.postDelayed(widget.playTask, 3000);
	}
};
