/*
 * Runnable that tells the owning image widget to move on to its next image.
 */
package com.velroria.homeguard.libs.widget;

class ImageStarter implements Runnable {
	final HgImageWidget owner;
	
	ImageStarter(HgImageWidget widget) {
		this.owner = widget;
	}
	
	@Override
	public void run() {
		owner.advanceImage();
	}
}
