/*
 * Click handler that toggles the image widget's previewing flag and stops or restarts its draw
 * task to match. Any pending draw is removed first; it is reposted only when previewing was true,
 * then the flag is inverted.
 */
package com.velroria.homeguard.libs.widget;

import android.view.View;

class ImageToggleClickListener implements View.OnClickListener {

	final HgImageWidget owner;
	
	ImageToggleClickListener(HgImageWidget widget) {
		this.owner = widget;
	}
	
	@Override
	public void onClick(View v) {
		owner.handler.removeCallbacks(owner.drawTask);
		
		if (owner.previewing) {
			owner.handler.post(owner.drawTask);
		}
		
		owner.previewing = !owner.previewing;
	}

}
