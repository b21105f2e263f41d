/*
 * Runnable that asks the owner video widget to start its player.
 */
package com.velroria.homeguard.libs.widget;

class StartVideoTask implements Runnable {
	final HgVideoWidget owner;

	StartVideoTask(HgVideoWidget owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.startPlayer();
	}
}
