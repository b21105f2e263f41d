/*
 * Done button of the image gallery. It stops and joins the thumbnail loader, so selected and paths
 * no longer change. It then joins the chosen paths into one string and returns it as the "data"
 * result.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.velroria.homeguard.libs.DeviceUtils;

class GallerySubmitClickListener implements View.OnClickListener {

    final HgImageViewWidgetGallery gallery;

    GallerySubmitClickListener(HgImageViewWidgetGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        //画像のローダースレッドを中断する。
    	gallery.loader.interrupt();
    	
    	try {
			gallery.loader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	// Each chosen path is followed by "|": ticking rows 0 and 2 with paths a and b gives
    	// "a|b|".
    	int count = 0;		
		String chosenPaths = "";
		int i = 0;		
		int n = gallery.selected.length;		
		for (i = 0; i < n; i++) {			
			// A row the loader had not reached when it was stopped has no path to return.
			if (gallery.selected[i] && gallery.paths[i] != null){
				count += 1;				
				chosenPaths += gallery.paths[i]+"|";
			}
		}
		
		// With nothing chosen, a message is shown and the gallery stays open.
		if (count == 0) {
			Toast.makeText(gallery.getApplicationContext(), "Please select at least one image",
					Toast.LENGTH_LONG).show();
		}else {		
			DeviceUtils.Logger.debug(chosenPaths);
	
			//選択された画像のファイル
			Intent result = new Intent();
			result.putExtra("data", chosenPaths);
			gallery.setResult(Activity.RESULT_OK, result);
	
			gallery.finish();			
		}
    }

}
