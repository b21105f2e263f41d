/*
 * On the first global layout only, stores the handle's travel (container width minus handle width)
 * and an unlock threshold at 90% of it.
 */
package com.velroria.homeguard.libs.widget;

import android.view.ViewTreeObserver;

class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final HgUnlockWidget owner;

	LayoutSizeListener(HgUnlockWidget owner) {
		this.owner = owner;
	}

	public void onGlobalLayout() {
		if (!this.owner.sizesMeasured) {
			this.owner.sizesMeasured = true;
			this.owner.maxMargin = (this.owner.container.getWidth() - this.owner.handle.getWidth());
			// Container 500, handle 100: travel 400, threshold 360.
			this.owner.unlockThreshold = ((int) (this.owner.maxMargin * 0.9D));
		}
	}
}
