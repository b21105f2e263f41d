/*
 * Runnable that, when run, hands the owner's click listener to its spacer view if one exists.
 */
package com.velroria.homeguard.libs.widget;

class ClickListenerBinder implements Runnable {

	final HgImageWidget owner;
	
	ClickListenerBinder(HgImageWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.spacerView != null) {
			owner.spacerView.setOnClickListener(owner.clickListener);
		}
	}

}
