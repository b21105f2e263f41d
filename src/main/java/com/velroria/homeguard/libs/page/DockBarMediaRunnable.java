/*
 * Task that disables the dock screen's sound control when the page group's video widget has no
 * audio; without a page group or a video it does nothing.
 */
package com.velroria.homeguard.libs.page;

import com.velroria.homeguard.libs.widget.HgVideoWidget;

class DockBarMediaRunnable implements Runnable {
	final DockBar dockBar;



	DockBarMediaRunnable(DockBar inst) {
		dockBar = inst;
	}
	
	@Override
	public void run() {
		if(dockBar.pageGroup != null) {
			HgVideoWidget video = dockBar.pageGroup.findVideoWidget();
			if(video != null) {
				if(!video.hasAudio()) {
					dockBar.dockScreen.disableSoundControl();
				} 
			}
			
		}
	}
};
