/*
 * When an animation ends, sends the finish broadcast with the owner widget's context; start and
 * repeat events do nothing.
 */
package com.velroria.homeguard.libs.widget;

import android.view.animation.Animation;

import com.velroria.homeguard.libs.DeviceUtils;

class UnlockCompleteListener implements Animation.AnimationListener {
	final HgUnlockWidget owner;

	UnlockCompleteListener(HgUnlockWidget owner) {
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation) {
		DeviceUtils.sendFinishBroadcast(this.owner.getContext());
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
