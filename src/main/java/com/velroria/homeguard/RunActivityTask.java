package com.velroria.homeguard;

/**
 * Runnable that, when it runs, calls releaseScreenOn on the HgRunActivity it was built with.
 */
class RunActivityTask implements Runnable {
    final HgRunActivity activity; 

    RunActivityTask(HgRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.releaseScreenOn();
    }
}
