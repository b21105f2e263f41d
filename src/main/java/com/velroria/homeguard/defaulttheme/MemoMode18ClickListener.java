/*
 * Sets the memo text size to 18 on the settings layout when its view is clicked.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

class MemoMode18ClickListener implements View.OnClickListener {
    final SettingMemoLayout layout;
    MemoMode18ClickListener(SettingMemoLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        layout.setMemoSize(18);
    }
}
