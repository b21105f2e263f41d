/*
 * Handles taps on the settings menu items. It disables the buttons, gives the tapped item the
 * focused background and check image, switches in its card, closes the keyboard and queues
 * enableButtonsTask.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;
import android.widget.ImageView;

import com.velroria.homeguard.R;

class SettingItemClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.disableButtons();
        v.setBackgroundResource(R.drawable.ser_snb_bg_focused);
        // Items without a menucheckicon child only change their background.
        ImageView checkIcon = v.findViewById(R.id.menucheckicon);
        if (checkIcon != null) {
            checkIcon.setImageResource(R.drawable.ser_snb_check_b_n);
        }
        // A view that matches none of the four buttons still gets the focused look but switches no
        // card.
        if (v.equals(this.activity.weatherButton)) {
            this.activity.switchCard(this.activity.weatherLayout);
        } else if (v.equals(this.activity.memoButton)) {
            this.activity.switchCard(this.activity.memoLayout);
        } else if (v.equals(this.activity.mediaButton)) {
            this.activity.switchCard(this.activity.mediaLayout);
        } else if (v.equals(this.activity.unlockButton)) {
            this.activity.switchCard(this.activity.unlockLayout);
        }
        this.activity.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // enableButtonsTask runs 600 ms later.
        v.postDelayed(this.activity.enableButtonsTask, 600L);
    }
}
