/*
 * When the dialog is cancelled, it drops managed dialog 6 from the activity, so the next
 * showDialog(6) builds it afresh through onCreateDialog.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.DialogInterface;

class HgInfoDialogCancelListener implements DialogInterface.OnCancelListener {
    final HgInfoActivity activity;

    HgInfoDialogCancelListener(HgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.removeDialog(6);
    }
}
