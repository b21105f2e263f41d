/*
 * Closes the soft keyboard when its view is clicked, using that view's window token. Flag 0 asks
 * for no special hide behavior.
 */
package com.velroria.homeguard.defaulttheme;

import android.view.View;

class SettingHideKeyboardClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingHideKeyboardClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
