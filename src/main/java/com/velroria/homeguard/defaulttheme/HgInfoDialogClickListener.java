/*
 * Passes the tapped dialog item's index to the activity's launchShare, sending 3 in place of 2
 * when shareHelper reports it is unavailable.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.DialogInterface;

class HgInfoDialogClickListener implements DialogInterface.OnClickListener {
    final HgInfoActivity activity;

    HgInfoDialogClickListener(HgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 2:
                // Fall back to option 3 when option 2 is not available
                if (!this.activity.shareHelper.isAvailable()) {
                    // Example: which 2 with the helper unavailable becomes 3. Every other index
                    // passes through unchanged.
                    which = 3;
                    break;
                }
                break;
        }
        this.activity.launchShare(which);
    }
}
