/*
 * Forwards the dock screen's sound toggle to the page group's video widget, making it audible or
 * not; without a video widget it has no effect.
 */
package com.velroria.homeguard.libs.page;

import com.velroria.homeguard.libs.widget.HgVideoWidget;

class DockScreenToggleListener implements DockScreen.SoundToggleListener {
	final DockBar dockBar;




	DockScreenToggleListener(DockBar inst) {
		dockBar = inst;
	}
	
	@Override
	public void onSoundChanged(boolean isOn) {
		HgVideoWidget video = dockBar.pageGroup.findVideoWidget();
		if(video != null) {
			video.setAudible(isOn);
		}
	}
}
