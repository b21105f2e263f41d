package com.velroria.homeguard.defaulttheme;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.page.PageLayout;
import com.velroria.homeguard.libs.widget.HgVideoWidget;

/**
 * Refreshes the media settings rows, preview and history slot icons from the current item.
 */
class SettingMediaUpdater implements Runnable {
    final SettingMediaLayout layout;
    SettingMediaUpdater(SettingMediaLayout aLayout) {
        this.layout = aLayout;
    }

    public void run() {
        HgVideoWidget aVideoWidget = layout.pageGroup.findVideoWidget();
        MediaInfoManager smi = layout.pageGroup.getThemeController();
        MediaInfoManager.MediaItem mi = smi.getCurrent();
        int type = mi.type;
        Log.d("HomeGuard", "current mediatype : "+type);
        // Types 2 and 4 take the image branch; every other type is shown as video.
        if (type == 4 || type == 2) {
            layout.imageRow.setVisibility(View.GONE);
            layout.videoRow.setVisibility(View.VISIBLE);
            PageLayout l = (PageLayout)aVideoWidget.getParent();
            l.setBackgroundDrawable(null);
            layout.loadImages();
            for (int i=0;i<layout.thumbViews.length;i++) {
                layout.setThumbnail(layout.thumbViews[i], layout.mThumbs[i]);
            }
            layout.previewImage.setImageResource(R.drawable.media_preview_image);
            if (type == 4) {
                // Only type 4 stores the first loaded bitmap as its thumbnail, recycling whatever
                // thumbnail it had before.
                smi.updateThumbnail(layout.mThumbs[0]);
            }
        } else {
            // Thumbnail is taken from the video widget at 150x150.
            Bitmap b = layout.pageGroup.renderBlurredFrame(aVideoWidget, 150, 150, false);
            layout.playIcon.setImageBitmap(b);
            if (type == 3) {
                smi.updateThumbnail(b);
            }
            layout.videoRow.setVisibility(View.GONE);
            layout.imageRow.setVisibility(View.VISIBLE);
            layout.previewImage.setImageResource(R.drawable.media_preview_video);
            // runningTime is in seconds, shown as mm:ss: 125 gives "02:05"; minutes above 99 print
            // more digits.
            String temp = String.format("%02d:%02d", mi.runningTime/60, mi.runningTime%60);
            layout.titleText.setText(temp);
        }
        int count = smi.getCount();
        // Slot icons 2 and 3 show the stored thumbnail of the type 3 and type 4 entries, or a
        // placeholder when it is null.
        for (int i = 0; i < count; i++) {
            MediaInfoManager.MediaItem amp = smi.getItem(i);
            Log.d("HomeGuard", "mi.mThumb : "+amp.thumb+" index : "+i);
            if (amp.type == 3) {
                if (amp.thumb != null) {
                    layout.slotIcon2.setImageBitmap(amp.thumb);
                } else {
                    layout.slotIcon2.setImageResource(R.drawable.history_empty);
                }
            } else if (amp.type == 4) {
                if (amp.thumb != null) {
                    layout.slotIcon3.setImageBitmap(amp.thumb);
                } else {
                    layout.slotIcon3.setImageResource(R.drawable.history_empty);
                }
            }
        }
        int idx = smi.getCurrentIndex();
        layout.selectTab(idx, type);
    }
}
