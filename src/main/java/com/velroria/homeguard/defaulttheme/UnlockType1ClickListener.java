/*
 * Sets unlock type 1 on the unlock settings layout when its view is clicked.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

class UnlockType1ClickListener implements View.OnClickListener {
    final SettingUnlockLayout layout;
    UnlockType1ClickListener(SettingUnlockLayout aLayout) {
        this.layout = aLayout;
    }
    
    public void onClick(View v) {
        layout.setUnlockType(1);
    }
}
