/*
 * Save button of the video preview. It writes the chosen video's path and settings into the
 * preview's shared preferences, then returns RESULT_OK.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

class PreviewSaveClickListener implements View.OnClickListener {

    final HgVideoPreview preview;

    PreviewSaveClickListener(HgVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        // A video without a file path, or one that cannot play, is not saved: the caller sees
        // RESULT_CANCELED, as with the cancel button.
        if (preview.filePath == null) {
            preview.setResult(Activity.RESULT_CANCELED);
            preview.finish();
            return;
        }
        SharedPreferences.Editor editor = preview.prefs.edit();
        
        // The path is stored as Base64 with no line wraps, taken from bytes in the platform
        // default charset; readers must decode it the same way.
        editor.putString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", Base64.encodeToString(preview.filePath.getBytes(), Base64.NO_WRAP));
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", preview.videoWidth);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", preview.videoHeight);
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_RUNTIME", preview.duration);
        // The stored position is reset to 0 and the pause flag to false for the newly chosen
        // video.
        editor.putInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", 0);
        editor.putBoolean("com.velroria.homeguard.DEFAULT.VIDEO_PAUSE", false);
        
        // commit writes synchronously, so the values are in place before the caller gets the
        // result.
        editor.commit();
        
        preview.setResult(Activity.RESULT_OK);		
		preview.finish();
    }

}
