/*
 * Button handler that always starts a location search, without reading any typed text.
 */
package com.velroria.homeguard.commonui;

import android.view.View;

class SearchResetClickListener implements View.OnClickListener {

    final CitySearch search;

    SearchResetClickListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View view) {
        search.startLocationSearch();
    }

}
