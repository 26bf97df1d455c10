/*
 * Turns a content, document or file Uri into a filesystem path string, or null when none can be
 * found. getPath chooses a case from the document provider's authority (external storage,
 * downloads or media) or from the Uri scheme. The downloads, media and plain content cases all end
 * in get_dta_col, which reads the "_data" column through the ContentResolver.
 */
package com.lorrenia.mema;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePath {
    public static String getPath(Context ctx, Uri uri) {
        // Document URIs are handled here only when Defs.IS_KIT_KAT is true. A document URI from
        // another authority, or an external-storage id whose volume is not "primary", skips the
        // scheme checks and returns null at the end.
        if (Defs.IS_KIT_KAT && DocumentsContract.isDocumentUri(ctx, uri)) {
            if (is_ext_doc(uri)) {
                // The document id has the form volume:relative-path. For example,
                // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
                String[] splt_1 = DocumentsContract.getDocumentId(uri).split(":");

                if ("primary".equalsIgnoreCase(splt_1[0]))
                    return Environment.getExternalStorageDirectory() + "/" + splt_1[1];
            } else if (is_dwn_doc(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                try {
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)
                    );
                } catch (NumberFormatException e) {
                    return null;
                }

                return get_dta_col(ctx, uri, null, null);
            } else if (is_mda_doc(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For example, "image:17" gives type "image" and row id "17". The type picks the
                // MediaStore table, and the id is bound to the _id selection.
                String[] splt_2 = docId.split(":");
                String type = splt_2[0];
                Uri cntUri = null;

                if ("image".equals(type))
                    cntUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    cntUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    cntUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                else
                    return null;

                String selection = "_id=?";
                String[] selectionArgs = new String[]{splt_2[1]};

                return get_dta_col(ctx, cntUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this authority the path is the URI's last segment, and the provider is not
            // queried.
            if (is_ggl_pho_uri(uri))
                return uri.getLastPathSegment();

            return get_dta_col(ctx, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        return null;
    }

    /**
     * Asks only for the _data column and returns its value from the first row. Returns null if the
     * cursor is null or empty. If the provider has no such column, getColumnIndexOrThrow throws to
     * the caller. The finally block closes the cursor on every exit, including the early return.
     */
    public static String get_dta_col(
            Context ctx, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};

        try {
            cursor = ctx.getContentResolver().query(
                    uri, projection, selection, selectionArgs, null
            );

            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Each is_* helper compares the authority exactly. A Uri with a null authority yields false.
     */
    public static boolean is_ext_doc(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean is_dwn_doc(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean is_mda_doc(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean is_ggl_pho_uri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
