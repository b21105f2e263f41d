/*
 * Turns the on/off switch into a broadcast that carries this app's package name under pkgName.
 * Checked sends ACTION_APP_START and shows a toast, and unchecked sends ACTION_APP_STOP.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Intent;

import com.velroria.tiffany.widget.TFAbsSwitch;

class SettingSwitchListener implements TFAbsSwitch.OnCheckedChangeListener {
    final SettingActivity activity;

    SettingSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(TFAbsSwitch buttonView, boolean isChecked) {
        // The intent sets no component or package, so only receivers that match the action get it.
        Intent sendIntent = new Intent();
        if (isChecked) {
            sendIntent.setAction("com.velroria.homeguard.ACTION_APP_START");
            sendIntent.putExtra("pkgName", this.activity.getPackageName());
            this.activity.showToast();
        } else {
            sendIntent.setAction("com.velroria.homeguard.ACTION_APP_STOP");
            sendIntent.putExtra("pkgName", this.activity.getPackageName());
        }
        this.activity.sendBroadcast(sendIntent);
    }
}
