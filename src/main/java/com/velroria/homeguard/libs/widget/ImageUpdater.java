/*
 * Runnable that draws one frame of the owning image widget each time it runs.
 */
package com.velroria.homeguard.libs.widget;

class ImageUpdater implements Runnable {

	final HgImageWidget owner;
	
	ImageUpdater(HgImageWidget widget) {
		this.owner = widget;
	}
	
	@Override
	public void run() {
		owner.drawFrame();
	}
	
}
