/*
 * Marks the clicked view as selected, clears the Fahrenheit icon's selection, and stores Celsius
 * as the chosen unit.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.SharedPreferences;
import android.view.View;

class CelsiusClickListener2 implements View.OnClickListener {
    final SettingWeatherLayout layout;
    CelsiusClickListener2(SettingWeatherLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        layout.fahrenheitIcon.setSelected(false);
        v.setSelected(true);
        SharedPreferences.Editor editor = layout.prefs.edit();
        editor.putBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", true);
        // commit writes synchronously, so the unit is saved before onClick returns.
        editor.commit();
    }
}
