/*
 * Sets the five buttons of the given SettingActivity enabled in one pass. It reads the activity's
 * button fields when run, so those views must exist by then; running it again changes nothing.
 */
package com.velroria.homeguard.defaulttheme;

/**
 * Enables again the buttons that disableButtons turned off, once the card swap is over.
 */
class MediaWidgetController implements Runnable {
    final SettingActivity activity;

    MediaWidgetController(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.fullScreenButton.setEnabled(true);
        this.activity.weatherButton.setEnabled(true);
        this.activity.memoButton.setEnabled(true);
        this.activity.mediaButton.setEnabled(true);
        this.activity.unlockButton.setEnabled(true);
    }
}
