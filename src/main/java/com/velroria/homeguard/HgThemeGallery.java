/*
 * Gallery subclass whose three constructors chain to the three-argument one, so each creation
 * path, including inflation from XML, sets an item spacing of 23.
 */
package com.velroria.homeguard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class HgThemeGallery extends Gallery {

    public HgThemeGallery(Context context) {
        this(context, null);
    }

    public HgThemeGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HgThemeGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSpacing(23);
    }
}
