package com.velroria.homeguard.defaulttheme;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

/**
 * Slots 0 and 1 select list positions 0 and 1 directly; slots 2 and 3 look up the type 3 and type
 * 4 entries.
 */
class HistoryClickListener implements View.OnClickListener {
    final SettingMediaLayout layout;
    HistoryClickListener(SettingMediaLayout aLayout) {
        this.layout = aLayout;
    }

    public void onClick(View v) {
        Log.d("HomeGuard", "mHistoryClickListener v:"+v);
        int idx = 0;
        MediaInfoManager.MediaItem mi = null;
        MediaInfoManager smi = null;
        if (v.equals(layout.slotFrame0)) {
            smi = layout.pageGroup.getThemeController();
            smi.setCurrentIndex(0);
            mi = smi.getCurrent();
            layout.saveVideoSettings(mi);
            layout.applyCurrentMedia();
        } else if (v.equals(layout.slotFrame1)) {
            smi = layout.pageGroup.getThemeController();
            smi.setCurrentIndex(1);
            mi = smi.getCurrent();
            layout.saveVideoSettings(mi);
            layout.applyCurrentMedia();
        } else if (v.equals(layout.slotFrame2)) {
            smi = layout.pageGroup.getThemeController();
            idx = smi.findIndexByType(3);
            Log.d("HomeGuard", "smi index : "+idx);
            // When no type 3 entry exists, findIndexByType gives -1 and the selection is left
            // unchanged.
            if (idx > 0) {
                smi.setCurrentIndex(idx);
                mi = smi.getCurrent();
                layout.saveVideoSettings(mi);
                layout.applyCurrentMedia();
            }
        } else if (v.equals(layout.slotFrame3)) {
            smi = layout.pageGroup.getThemeController();
            idx = smi.findIndexByType(4);
            Log.d("HomeGuard", "smi index : "+idx);
            if (idx > 0) {
                smi.setCurrentIndex(idx);
                mi = smi.getCurrent();
                
                // The image slot writes its path to preferences as plain text, matching how
                // addExternalItem reads IMAGE_FILEPATH; commit writes synchronously.
                String path = mi.path;
                SharedPreferences pref = layout.prefs;
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", path);
                editor.commit();
                layout.applyCurrentMedia();
            }
        }
    }
}
