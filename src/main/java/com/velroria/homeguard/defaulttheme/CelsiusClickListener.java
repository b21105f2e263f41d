/*
 * The weather card attaches this to its Fahrenheit icon. A click clears the Celsius icon's
 * selection, selects the clicked icon and stores false under the CELSIUS key.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.SharedPreferences;
import android.view.View;

class CelsiusClickListener implements View.OnClickListener {
    final SettingWeatherLayout layout;

    CelsiusClickListener(SettingWeatherLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        this.layout.celsiusIcon.setSelected(false);
        v.setSelected(true);
        SharedPreferences.Editor editor = this.layout.prefs.edit();
        editor.putBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", false);
        editor.commit();
    }
}
