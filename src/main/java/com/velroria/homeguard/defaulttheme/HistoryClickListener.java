/*
 * Handles taps on four history slots by moving the shared MediaInfoManager's current position and
 * then asking the layout to apply it. Slots 0 and 1 pick fixed list positions, while slots 2 and 3
 * look up the first entry of type 3 or type 4.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

class HistoryClickListener implements View.OnClickListener {
    final SettingMediaLayout layout;
    HistoryClickListener(SettingMediaLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        Log.d("HomeGuard", "mHistoryClickListener v:"+v);
        int idx = 0;
        MediaInfoManager.MediaItem item = null;
        MediaInfoManager mediaInfo = null;
        // setCurrentIndex falls back to 0 for a position outside the list, so with only one entry
        // a tap on slot 1 selects entry 0.
        if (v.equals(layout.slotFrame0)) {
            mediaInfo = layout.pageGroup.getMediaInfo();
            mediaInfo.setCurrentIndex(0);
            item = mediaInfo.getCurrent();
            layout.saveVideoSettings(item);
            layout.applyCurrentMedia();
        } else if (v.equals(layout.slotFrame1)) {
            mediaInfo = layout.pageGroup.getMediaInfo();
            mediaInfo.setCurrentIndex(1);
            item = mediaInfo.getCurrent();
            layout.saveVideoSettings(item);
            layout.applyCurrentMedia();
        } else if (v.equals(layout.slotFrame2)) {
            mediaInfo = layout.pageGroup.getMediaInfo();
            // findIndexByType returns -1 when no entry has that type, which fails the check below
            // and leaves the selection unchanged.
            idx = mediaInfo.findIndexByType(3);
            Log.d("HomeGuard", "smi index : "+idx);
            if (idx > 0) {
                mediaInfo.setCurrentIndex(idx);
                item = mediaInfo.getCurrent();
                layout.saveVideoSettings(item);
                layout.applyCurrentMedia();
            }
        } else if (v.equals(layout.slotFrame3)) {
            mediaInfo = layout.pageGroup.getMediaInfo();
            idx = mediaInfo.findIndexByType(4);
            Log.d("HomeGuard", "smi index : "+idx);
            if (idx > 0) {
                mediaInfo.setCurrentIndex(idx);
                item = mediaInfo.getCurrent();
                
                // For the image slot, the entry's path is written directly to preferences instead
                // of going through saveVideoSettings.
                SharedPreferences.Editor editor = layout.prefs.edit();
                editor.putString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", item.path);
                editor.commit();
                layout.applyCurrentMedia();
            }
        }
    }
}
