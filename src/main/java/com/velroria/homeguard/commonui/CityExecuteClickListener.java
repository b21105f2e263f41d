/*
 * Dialog button handler that runs a city search for the city name it was built with.
 */
package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class CityExecuteClickListener implements DialogInterface.OnClickListener {

    final CitySearch.ReverseGeocodeTask task;
    private final String city;

    CityExecuteClickListener(CitySearch.ReverseGeocodeTask task, String city) {
        this.task = task;
        this.city = city;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each press makes a new CitySearchTask on the CitySearch held by the task, then passes it
        // the stored city.
        task.citySearch.new CitySearchTask().execute(city);
    }

}
