/*
 * Sets unlock type 0 on the unlock settings layout when its view is clicked.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

class UnlockType0ClickListener implements View.OnClickListener {
    final SettingUnlockLayout layout;
    UnlockType0ClickListener(SettingUnlockLayout aLayout) {
        this.layout = aLayout;
    }
    
    public void onClick(View v) {
        layout.setUnlockType(0);
    }
}
