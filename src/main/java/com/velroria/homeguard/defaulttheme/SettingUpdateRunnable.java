package com.velroria.homeguard.defaulttheme;

/**
 * Posted task that has the activity move its cards off screen and hide them.
 */
class SettingUpdateRunnable implements Runnable {
    final SettingActivity activity;

    SettingUpdateRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshLayouts();
    }
}
