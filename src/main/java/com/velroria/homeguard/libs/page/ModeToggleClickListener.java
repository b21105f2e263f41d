/*
 * Click handler that flips the dock screen's sound flag, reports the new value to its listener,
 * refreshes the label and, when a dock bar is attached, schedules auto-hide again.
 */
package com.velroria.homeguard.libs.page;

import android.view.View;

class ModeToggleClickListener implements View.OnClickListener {
	final DockScreen screen;
	

	ModeToggleClickListener(DockScreen inst) {
		screen = inst;
	}
	
	@Override
	public void onClick(View v) {
		
		screen.soundOn = !screen.soundOn;
		screen.listener.onSoundChanged(screen.soundOn);
		
		screen.updateSoundLabel();
		
		if (screen.dockBar != null) {
			screen.dockBar.scheduleAutoHide();
		}
	}
}
