/*
 * Restores the current media item on a page group: it reads the last saved media index, points the
 * MediaInfoManager at it, and pushes that item into the image or video widget. Image items (types
 * 2 and 4) save their path and reload the image widget. Video items (types 1 and 3) save a
 * Base64-encoded path with the width and height, then set the first page's background to a blurred
 * frame. Other types change nothing.
 */
package com.velroria.homeguard.libs.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.velroria.homeguard.defaulttheme.MediaInfoManager;
import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;

class MediaInitRunnable implements Runnable {
	final PageGroup group;

	MediaInitRunnable(PageGroup inst) {
		group = inst;
	}
	
	@Override
	public void run() {
		
		SharedPreferences prefs = group.context.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
		
		int lastIdx = prefs.getInt("com.velroria.homeguard.DEFAULT.CURRENT_MEDIA", 0);
		
		Log.d("HomeGuard", " PageGroup - media Init idx :" + lastIdx);
		
		// The manager is created on first use and kept on the group for later runs.
		if (group.mediaInfo == null) {
			group.mediaInfo = new MediaInfoManager(group.context);
		}
		
		group.mediaInfo.setCurrentIndex(lastIdx);
		
		MediaInfoManager.MediaItem item = group.mediaInfo.getCurrent();
		
		HgVideoWidget video = group.findVideoWidget();
		
		switch (item.type) {
		case 2 :
		case 4 :
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", item.path);
			// commit writes synchronously, so the image widget's onDataChanged just below reads
			// the new path from the same preferences.
			editor.commit();

			HgImageWidget image = group.findImageWidget();
			image.onDataChanged();
			
			video.setParentSize(group.getWidth(), group.getHeight(), false);
			
			break;
		case 1 :
		case 3 :
			
			SharedPreferences.Editor editor2 = prefs.edit();
				
			editor2.putString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", Base64.encodeToString(item.path.getBytes(), Base64.NO_WRAP));
			editor2.putInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", item.width);
			editor2.putInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", item.height);
			editor2.commit();
			
			int w = group.getWidth();
			int h = group.getHeight();
			
			// Takes the group's first child to be a PageLayout; the blurred frame rendered from
			// the video becomes that page's background.
			PageLayout firstPage = (PageLayout)group.getChildAt(0);
			video.setParentSize(w, h, true);
			firstPage.setBackgroundBitmap(group.renderBlurredFrame(video, w, h, true));
			
			break;
		default :
			break;
		}
	}
};
