/*
 * Delayed task that applies state 1 through applyState, but only while the widget is still shown
 * (state 1) and not animating.
 */
package com.velroria.homeguard.libs.page;

class ContainerPlayRunnable implements Runnable {
	final HgContainerWidget widget;

	ContainerPlayRunnable(HgContainerWidget instance) {
		widget = instance;
	}
	
	@Override
	public void run() {
		if(widget.state == 1 && !widget.animating) {
			widget.pendingState = 1;
			widget.applyState(widget.pendingState);
		}
	}
};
