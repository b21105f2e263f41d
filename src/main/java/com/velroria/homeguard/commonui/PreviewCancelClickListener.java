/*
 * Cancel button of the video preview: it reports RESULT_CANCELED and finishes without writing any
 * preferences.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.view.View;

class PreviewCancelClickListener implements View.OnClickListener {

    final HgVideoPreview preview;

    PreviewCancelClickListener(HgVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
    	preview.setResult(Activity.RESULT_CANCELED);
		preview.finish();
    }

}
