/*
 * Draw loop step for the image widget: it reposts the owner's draw task 40 ms ahead, then draws a
 * frame.
 */
package com.velroria.homeguard.libs.widget;

class ImageFrameTicker implements Runnable {

	final HgImageWidget owner;
	
	ImageFrameTicker(HgImageWidget widget) {
		this.owner = widget;
	}
	
	@Override
	public void run() {
		owner.handler.postDelayed(owner.drawTask, 40L);
		owner.drawFrame();
	}

}
