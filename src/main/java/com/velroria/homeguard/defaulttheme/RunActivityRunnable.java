package com.velroria.homeguard.defaulttheme;

/**
 * Posted task that asks the activity to set up its page group and load its pages.
 */
class RunActivityRunnable implements Runnable {
    final RunActivity activity;

    RunActivityRunnable(RunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setUpPageGroup();
    }
}
