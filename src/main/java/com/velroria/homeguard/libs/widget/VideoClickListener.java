/*
 * Clicks toggle pause on the owner's video only once the owner reports it is prepared; earlier
 * clicks are dropped.
 */
package com.velroria.homeguard.libs.widget;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
	final HgVideoWidget owner;

	VideoClickListener(HgVideoWidget owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (owner.isPrepared)
			owner.togglePause();
	}
}
