/*
 * Opens the city search screen from the weather settings layout when its view is clicked.
 */
package com.velroria.homeguard.defaulttheme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velroria.homeguard.commonui.CitySearch;

class OpenCitySearchListener implements View.OnClickListener {
    final SettingWeatherLayout layout;
    OpenCitySearchListener(SettingWeatherLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        // The cast requires layout.context to be an Activity; the result comes back to that
        // Activity with request code 102.
        Intent i = new Intent(layout.context, CitySearch.class);
        ((Activity)layout.context).startActivityForResult(i, 102);
    }
}
