package com.velroria.homeguard.defaulttheme;

import android.view.View;

import com.velroria.homeguard.R;

/**
 * previewRunning set to true means the preview is running. Each click flips the state, and the
 * button image shows the state after the click.
 */
class SettingToggleClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingToggleClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.previewRunning) {
            this.activity.pageGroup.onPreviewPause();
            this.activity.actionButton.setBackgroundResource(R.drawable.ser_ser_button_pause_n);
        } else {
            this.activity.pageGroup.onPreviewResume();
            this.activity.actionButton.setBackgroundResource(R.drawable.ser_ser_button_preview_n);
        }
        this.activity.previewRunning = !this.activity.previewRunning;
    }
}
