/*
 * Handler the thumbnail loader posts to. It is bound to the thread that built the gallery, so each
 * message refreshes the adapter and grid there with the newly loaded thumbnails.
 */
package com.velroria.homeguard.commonui;

import android.os.Handler;
import android.os.Message;

class GalleryHandler extends Handler {

    final HgImageViewWidgetGallery gallery;

    GalleryHandler(HgImageViewWidgetGallery gallery) {
        this.gallery = gallery;
    }

    public void handleMessage(Message msg) {
        gallery.adapter.notifyDataSetChanged();
        gallery.gridView.invalidate();
    }

}
