/*
 * Posted task that shows a card and starts its animateIn, then pauses a running preview in the
 * same way SettingResetRunnable does.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

import com.velroria.homeguard.R;

class SettingCardShowRunnable implements Runnable {
    final SettingActivity activity;
    private final View view;

    SettingCardShowRunnable(SettingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // The view must be a SettingCardLayout, or the cast on the next line throws
        // ClassCastException.
        this.view.setVisibility(View.VISIBLE);
        ((SettingCardLayout) this.view).animateIn();
        if (this.activity.previewRunning) {
            this.activity.pageGroup.onPreviewPause();
            this.activity.actionButton.setBackgroundResource(R.drawable.ser_ser_button_pause_n);
            this.activity.previewRunning = false;
        }
    }
}
