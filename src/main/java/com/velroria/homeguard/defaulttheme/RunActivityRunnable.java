package com.velroria.homeguard.defaulttheme;

/**
 * Posted task that asks the activity to keep the screen on.
 */
class RunActivityRunnable implements Runnable {
    final RunActivity activity;

    RunActivityRunnable(RunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.acquireScreenOn();
    }
}
