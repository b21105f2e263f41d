package com.velroria.homeguard.defaulttheme;

/**
 * Posted task that redraws the activity's layouts.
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
