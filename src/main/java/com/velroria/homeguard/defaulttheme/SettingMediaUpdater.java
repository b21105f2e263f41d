/*
 * Refreshes the media settings screen from the shared MediaInfoManager's current entry. It
 * switches between the image and video presentation, saves a fresh thumbnail for external entries,
 * and updates the history slot icons. Finally it tells the layout which tab and type are selected.
 * It reads the video widget, the media info and the layout's views, so it relies on them all
 * existing when it runs.
 */
package com.velroria.homeguard.defaulttheme;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.page.PageLayout;
import com.velroria.homeguard.libs.widget.HgVideoWidget;

class SettingMediaUpdater implements Runnable {
    final SettingMediaLayout layout;
    SettingMediaUpdater(SettingMediaLayout aLayout) {
        this.layout = aLayout;
    }

    public void run() {
        HgVideoWidget aVideoWidget = layout.pageGroup.findVideoWidget();
        MediaInfoManager mediaInfo = layout.pageGroup.getMediaInfo();
        MediaInfoManager.MediaItem current = mediaInfo.getCurrent();
        int type = current.type;
        Log.d("HomeGuard", "current mediatype : "+type);
        // Types 4 and 2 take the image branch; every other type, including 1 and 3, takes the
        // video branch.
        if (type == 4 || type == 2) {
            layout.imageRow.setVisibility(View.GONE);
            layout.videoRow.setVisibility(View.VISIBLE);
            PageLayout videoPage = (PageLayout)aVideoWidget.getParent();
            videoPage.setBackgroundDrawable(null);
            layout.loadImages();
            for (int i=0;i<layout.thumbViews.length;i++) {
                layout.setThumbnail(layout.thumbViews[i], layout.mThumbs[i]);
            }
            layout.previewImage.setImageResource(R.drawable.media_preview_image);
            if (type == 4) {
                // For an external image, the first loaded image becomes the stored thumbnail, so
                // its history slot shows it below.
                mediaInfo.updateThumbnail(layout.mThumbs[0]);
            }
        } else {
            // A 150 by 150 blurred frame from the video widget serves as the play icon and, for
            // external videos, as the saved thumbnail.
            Bitmap thumb = layout.pageGroup.renderBlurredFrame(aVideoWidget, 150, 150, false);
            layout.playIcon.setImageBitmap(thumb);
            if (type == 3) {
                mediaInfo.updateThumbnail(thumb);
            }
            layout.videoRow.setVisibility(View.GONE);
            layout.imageRow.setVisibility(View.VISIBLE);
            layout.previewImage.setImageResource(R.drawable.media_preview_video);
            // runningTime is in seconds and shown as minutes:seconds; 22 gives "00:22" and 125
            // gives "02:05".
            layout.titleText.setText(String.format("%02d:%02d", current.runningTime/60, current.runningTime%60));
        }
        int count = mediaInfo.getCount();
        // Runs after the thumbnail updates above, so a just-saved external thumbnail appears in
        // its slot; a slot with no entry of its type keeps its icon.
        for (int i = 0; i < count; i++) {
            MediaInfoManager.MediaItem entry = mediaInfo.getItem(i);
            Log.d("HomeGuard", "mi.mThumb : "+entry.thumb+" index : "+i);
            if (entry.type == 3) {
                if (entry.thumb != null) {
                    layout.slotIcon2.setImageBitmap(entry.thumb);
                } else {
                    layout.slotIcon2.setImageResource(R.drawable.history_empty);
                }
            } else if (entry.type == 4) {
                if (entry.thumb != null) {
                    layout.slotIcon3.setImageBitmap(entry.thumb);
                } else {
                    layout.slotIcon3.setImageResource(R.drawable.history_empty);
                }
            }
        }
        layout.selectTab(mediaInfo.getCurrentIndex(), type);
    }
}
