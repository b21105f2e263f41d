package com.velroria.homeguard.defaulttheme;

import android.content.Intent;
import android.view.View;

class SettingInfoClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingInfoClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only overlay clicks open the info screen. The menu is then set to GONE.
        if (v.equals(this.activity.overlay)) {
            this.activity.startActivity(new Intent(this.activity, HgInfoActivity.class));
            this.activity.menuLayout.setVisibility(View.GONE);
        }
    }
}
