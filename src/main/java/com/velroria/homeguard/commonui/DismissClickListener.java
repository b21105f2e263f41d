/*
 * Dialog button handler built with a reverse-geocode task; pressing it cancels the dialog, which
 * also runs any cancel listener set on it.
 */
package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final CitySearch.ReverseGeocodeTask task;

    DismissClickListener(CitySearch.ReverseGeocodeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
