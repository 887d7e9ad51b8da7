/*
 * Resolves a picked image's Uri to a file path. getPath returns file URIs' paths directly. For
 * document URIs it splits the document id at the colon and handles the media and external-storage
 * providers. Other content URIs query the DATA column through dataColumn, and every other case
 * yields null.
 */
package com.quarero.carnet.m.main.app.main.function.zxing.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file behind a picked picture's uri.
 */
public final class Utils {

    /**
     * The file path, or null when the uri names no file that can be found.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as type:123 gives two parts, and split[1] becomes the media row
            // id or the storage-relative path.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length == 2) {
                return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length == 2) {
                // split[0] is not checked, so the path is always built under the external storage
                // directory.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        return "content".equalsIgnoreCase(uri.getScheme()) ? dataColumn(context, uri, null, null) : null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            // A null cursor, an empty result or a printed exception all fall through to null, and
            // finally always closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
