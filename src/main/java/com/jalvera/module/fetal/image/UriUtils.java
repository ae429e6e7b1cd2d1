/*
 * Turns Uris into a display name or a filesystem path through the ContentResolver, falling back to
 * the Uri's own path, and splits names at their last dot; ImageCompressHelper uses these to find
 * the source file and name its output.
 */
package com.jalvera.module.fetal.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;


import java.io.File;

public class UriUtils {

    /**
     * Content Uris use the DISPLAY_NAME of the first row; otherwise, or when that is null, the
     * text after the last separator of the Uri path, so /sdcard/a/b.jpg gives b.jpg.
     */
    static String getFileName(Context context, Uri fileUri) {
        String result = null;
        if (fileUri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = fileUri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Keeps the dot with the extension: archive.tar.gz gives archive.tar and .gz, and a name
     * without a dot returns itself with an empty extension.
     */
    static String[] splitNameAndExtension(String fileName) {
        String name = fileName;
        String extension = "";
        int cut = fileName.lastIndexOf(".");
        if (cut != -1) {
            name = fileName.substring(0, cut);
            extension = fileName.substring(cut);
        }
        return new String[]{name, extension};
    }

    /**
     * Prefers the MediaStore DATA column of the first row; with no cursor, no such column or no
     * row, the Uri path is returned.
     */
    static String getRealPath(Context context, Uri fileUri) {
        Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
        if (cursor == null) {
            return fileUri.getPath();
        }
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.moveToFirst() && index != -1 ? cursor.getString(index) : fileUri.getPath();
        cursor.close();
        return path;
    }
}
