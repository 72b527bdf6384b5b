package com.belrero.nmgjj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

    /**
     * Decodes a base64 image (e.g. CaptchaMDL.getImage()); null when it is not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        // Base64.DEFAULT accepts line breaks in the text. Text that is not valid base64 throws
        // IllegalArgumentException instead of returning null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray gives null when the bytes are not a picture it can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Reads a photo file at a reduced size (see BitmapUtil.revitionImageSize); null when it cannot be read.
     */
    public static Bitmap decodeFile(File file) {
        try {
            return new BitmapUtil().revitionImageSize(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
