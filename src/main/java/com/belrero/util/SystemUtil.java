/*
 * Wraps device actions: opening the dialer, sizing and clearing the app's internal and external
 * cache directories, and hiding the soft keyboard. Sizing and clearing both walk the directory
 * tree recursively and treat a null or missing directory as empty.
 */
package com.belrero.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class SystemUtil {

    /**
     * 拨打电话
     */
    public static void CallPhone(Activity activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /**
     * 应用缓存大小，已格式化
     */
    public static String ComputeAppCache(Context context) {
        // Either directory may be null, and getSize counts a null directory as 0.
        long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
        // For example, 1536 bytes gives "1.50KB" and 3145728 gives "3.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2fKB", size / 1024.0);
        }
        return String.format("%.2fMB", size / 1024.0 / 1024.0);
    }

    /**
     * 清除应用缓存
     */
    public static void clearAppCache(Context context, String packageName) {
        Context app = context;
        try {
            // If the package context cannot be created, the passed context is used instead.
            app = context.createPackageContext(packageName, 0);
        } catch (Exception e) {
            // the caller's own package
        }
        delete(app.getCacheDir());
        delete(app.getExternalCacheDir());
    }

    public static void closeSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    private static void delete(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            delete(f);
            // Each child is emptied before it is deleted, because File.delete fails on a non-empty
            // directory; the top directory itself is kept.
            f.delete();
        }
    }
}
