/*
 * Reads the screen height in pixels from the context's display metrics.
 */
package com.belrero.util;

import android.content.Context;

public class DensityHelper {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
