/*
 * Cancel callback for a dialog tied to a CitySearch; on cancel it calls cancel on that same
 * dialog.
 */
package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final CitySearch search;

    DialogCancelListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }

}
