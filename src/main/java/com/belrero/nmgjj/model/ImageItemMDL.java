/*
 * Pairs a loaded Bitmap with an image file path. Both fields are settable, and nothing here keeps
 * them in step.
 */
package com.belrero.nmgjj.model;

import android.graphics.Bitmap;

/**
 * A selected photo in BitmapUtil.tempSelectBitmap.
 */
public class ImageItemMDL {
    private Bitmap bitmap;
    private String imagePath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
