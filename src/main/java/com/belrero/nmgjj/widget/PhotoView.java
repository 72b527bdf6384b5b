package com.belrero.nmgjj.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of the photo gallery: the whole photo, centred and scaled to fit the page.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        // FIT_CENTER keeps the aspect ratio, so the whole photo shows, with empty bands on two
        // sides when shapes differ.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
