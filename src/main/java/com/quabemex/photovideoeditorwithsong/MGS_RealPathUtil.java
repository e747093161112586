/*
 * Turns a Uri into a filesystem path. A file Uri gives its path directly. A media-provider
 * document Uri becomes a query by row id on the external files table, and any other Uri is queried
 * as it is. The result is the DATA column of the first row, or null when there is no cursor or no
 * row.
 */
package com.quabemex.photovideoeditorwithsong;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class MGS_RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id is "<type>:<row id>" of the media table
            selection = MediaStore.MediaColumns._ID + "=?";
            String documentId = DocumentsContract.getDocumentId(uri);
            // Everything after the first colon is the row id; with no colon, indexOf gives -1 and
            // the whole id is used.
            selectionArgs = new String[]{documentId.substring(documentId.indexOf(':') + 1)};
            uri = MediaStore.Files.getContentUri("external");
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
