package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class CityExecuteClickListener implements DialogInterface.OnClickListener {

    final CitySearch.ReverseGeocodeTask adapter;
    private final String city;

    CityExecuteClickListener(CitySearch.ReverseGeocodeTask adapter, String city) {
        this.adapter = adapter;
        this.city = city;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new SearchTask on every click, because an AsyncTask instance can execute only once.
        adapter.citySearch.new CitySearchTask().execute(city);
    }

}
