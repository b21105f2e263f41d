/*
 * Dialog button handler that cancels its dialog, which also runs any cancel listener set on that
 * dialog.
 */
package com.velroria.homeguard.commonui;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {

    final CitySearch search;

    DialogCancelClickListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
