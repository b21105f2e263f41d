/*
 * Gallery back button: stops the thumbnail loader thread, waits for it to end, then finishes the
 * gallery.
 */
package com.velroria.homeguard.commonui;

import android.view.View;

class GalleryBackClickListener implements View.OnClickListener {

    final HgImageViewWidgetGallery gallery;

    GalleryBackClickListener(HgImageViewWidgetGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        //画像のローダースレッドを終了する。
    	gallery.loader.interrupt();
    	
    	try {
			// join blocks this thread until the loader sees the interrupt at its next row check.
			gallery.loader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	gallery.finish();
    }

}
