/*
 * Resolves a gallery Uri to a file path. File Uris return their path directly, media-provider
 * documents are rewritten into a query on external images by _ID, and any other Uri is queried
 * directly for the DATA column.
 */
package com.belrero.nmgjj.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UrlUtil {

    /**
     * File path of an image picked in the gallery (file:, content: and media document Uris); null when
     * the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Both stay null for a plain content Uri, so the query then matches whatever rows that Uri
        // names.
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + " = ?";
            selectionArgs = new String[]{split[1]};
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        // query may return null, and an empty cursor leaves path null; a non-null cursor is always
        // closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
