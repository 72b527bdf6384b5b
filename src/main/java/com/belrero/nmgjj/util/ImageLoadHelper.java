/*
 * Builds Universal-Image-Loader display options from one shared base that caches in memory and on
 * disk and decodes as RGB_565; the public methods add a circle or rounded-corner displayer. The
 * helper itself is a lazily created single instance.
 */
package com.belrero.nmgjj.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for Universal-Image-Loader.
 */
public class ImageLoadHelper {
    private static ImageLoadHelper instance;

    public static ImageLoadHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoadHelper();
        }
        return instance;
    }

    /**
     * Returns a new Builder on each call, so adding a displayer for one option set never affects
     * another.
     */
    private DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public DisplayImageOptions getOptions(Context context) {
        return builder().build();
    }

    /**
     * Round user icon.
     */
    public DisplayImageOptions getUserIconOptions(Context context) {
        return builder().displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * Rounded corners of the given radius in dp.
     */
    public DisplayImageOptions getCircleBorderOptions(float radius, Context context) {
        // Converts dp to pixels with rounding: radius 5 at density 1.5 gives 7.5 + 0.5 = 8 px.
        int px = (int) (radius * context.getResources().getDisplayMetrics().density + 0.5f);
        return builder().displayer(new RoundedBitmapDisplayer(px)).build();
    }
}
