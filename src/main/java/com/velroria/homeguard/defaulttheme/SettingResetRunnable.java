/*
 * Posted task that does something only while previewRunning is true. It then pauses the page
 * group's preview, shows the pause image on the action button and clears the flag.
 */
package com.velroria.homeguard.defaulttheme;

import com.velroria.homeguard.R;

class SettingResetRunnable implements Runnable {
    final SettingActivity activity;

    SettingResetRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.previewRunning) {
            this.activity.pageGroup.onPreviewPause();
            this.activity.actionButton.setBackgroundResource(R.drawable.ser_ser_button_pause_n);
            this.activity.previewRunning = false;
        }
    }
}
