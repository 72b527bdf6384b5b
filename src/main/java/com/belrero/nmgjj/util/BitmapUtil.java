package com.belrero.nmgjj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.belrero.nmgjj.model.ImageItemMDL;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {
    /**
     * Longest side, in pixels, of a bitmap read by revitionImageSize.
     */
    private static final int MAX_SIDE = 1000;

    public static int maxSize = 0;
    /**
     * The photos picked or taken on the current screen, shared by the photo screens.
     */
    public static List<ImageItemMDL> tempSelectBitmap = new ArrayList<ImageItemMDL>();
    /**
     * Sizes in bytes, kept parallel to tempSelectBitmap.
     */
    public static List<Long> selectBitmapSize = new ArrayList<Long>();

    /**
     * Base64 (no line breaks) of the bitmap as JPEG, for FileBusinessWS.uploadPhotos.
     */
    public String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is 80 out of 100; JPEG has no alpha, so transparent pixels are not preserved.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads the image file, halving its size until neither side is longer than MAX_SIDE.
     */
    public Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The bounds pass consumes the stream, so a second stream is opened for the real
            // decode.
            in.close();
        }
        int sampleSize = 1;
        // Example: for 3000x2000, 1500 is still over 1000 at 2, and at 4 the image is 750x500, so
        // sampleSize is 4. If the bounds pass fails, the sizes are -1 and the loop ends at 1.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            // Returns null if the file cannot be decoded as an image.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
