/*
 * Static helpers built on the content resolver. copy streams a uri's bytes to a file, and
 * getFileName and getFilePath answer file uris directly, otherwise querying one column through
 * queryString. save writes JPEGs to a uri or a path, and mediaScan asks the media scanner to index
 * a file.
 */
package com.zentario.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for picked and saved images.
 */
public class FileUtil2 {
    private static final String TAG = "FileUtil2";

    /**
     * Copies the bytes behind the uri into the file at path, replacing it.
     */
    public static void copy(Context context, Uri uri, String path) throws IOException {
        // Both streams close even when reading or writing fails. Any IOException reaches the
        // caller, unlike the save methods, which only log it.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * The display name of the uri's document, or a file uri's last segment.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        return queryString(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    /**
     * The path of the uri's file where one is known (a file uri's path, else the MediaStore DATA
     * column), or null.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryString(context, uri, MediaStore.MediaColumns.DATA);
    }

    private static String queryString(Context context, Uri uri, String column) {
        // The projection holds just the requested column, so its value is at index 0. No cursor,
        // no row or a RuntimeException all give null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Writes the bitmap as a JPEG to the uri.
     */
    public static void save(Context context, Bitmap bitmap, Uri uri) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // JPEG has no alpha channel, so transparent pixels are not kept; 100 is the highest
            // quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes the bitmap as a JPEG to the file at path.
     */
    public static void save(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Asks the media scanner to add the file at path to the media store.
     */
    public static void mediaScan(String path, Context context) {
        // With null MIME types and a null callback, the scan runs asynchronously and nothing
        // reports when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
