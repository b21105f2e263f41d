/*
 * Releases service.wakeLock when run, checking isHeld first so a lock that is already released is
 * left alone.
 */
package com.velroria.homeguard;

class WakeLockReleaser implements Runnable {
	final HgRunService service;

	WakeLockReleaser(HgRunService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.wakeLock.isHeld()) {
			service.wakeLock.release();
		}
	}

}
