/*
 * Pauses the owner's video player when run, doing nothing while no player exists.
 */
package com.velroria.homeguard.libs.widget;

class PauseVideoTask implements Runnable {
	final HgVideoWidget owner;

	PauseVideoTask(HgVideoWidget owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.player != null)
			owner.player.pause();
	}
}
