/*
 * When the fade-out of the dock bar's preview image ends, the view is hidden and its bitmap
 * dropped.
 */
package com.velroria.homeguard.libs.page;

import android.view.View;
import android.view.animation.Animation;

class ImageFadeOutListener implements Animation.AnimationListener {
	final DockBar dockBar;




	ImageFadeOutListener(DockBar inst) {
		dockBar = inst;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {

	}
	
	@Override
	public void onAnimationRepeat(Animation anim) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		
		dockBar.previewImage.setVisibility(View.GONE);
		
		// Dropping the bitmap means the hidden preview no longer holds a reference to the image.
		dockBar.previewImage.setImageBitmap(null);
	}
}
