/*
 * Sets the memo text size to 20 on the settings layout when its view is clicked.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

class MemoMode20ClickListener implements View.OnClickListener {
    final SettingMemoLayout layout;
    MemoMode20ClickListener(SettingMemoLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        layout.setMemoSize(20);
    }
}
