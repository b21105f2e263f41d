/*
 * Cancel callback for a city search dialog: when the dialog is cancelled, the search's location
 * updates are stopped.
 */
package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnCancelListener {

    final CitySearch search;

    SearchCancelListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        search.stopLocationUpdates();
    }

}
