package com.belnofen.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.belnofen.music.App;

/**
 * Turns the Uri of a picked or shared file into a path on the storage.
 */
public class GetFilePathUtil {

    /**
     * Null when the Uri names no file on the storage.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return getStoragePath(DocumentsContract.getDocumentId(uri));
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // "audio:12": the row of that media table
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
        }
        return getDataColumn(context, uri);
    }

    /**
     * A document id of the external storage provider, "primary:Music/a.mp3" or
     * "1A2B-3C4D:Music/a.mp3", as a path.
     */
    public static String getStoragePath(String documentId) {
        String[] split = documentId.split(":", 2);
        String relative = split.length > 1 ? split[1] : "";
        String root = "primary".equalsIgnoreCase(split[0]) ? App.sdFile.getPath() : "/storage/" + split[0];
        return relative.isEmpty() ? root : root + "/" + relative;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtil.e("getDataColumn", e);
        }
        return null;
    }
}
