/*
 * Walks the cache folders recursively to sum file lengths or delete their contents, and formats
 * the total through ConvertTools.
 */
package com.ralrorix.livestream.client.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size and clearing of the app's cache folders: the internal one and, when the card is mounted,
 * the external one.
 */
public class CacheManager {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null; getFolderSize counts that as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return ConvertTools.setByteUnitConvert(size, "#0.00");
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable folder, which adds nothing.
        File[] files = file == null ? null : file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir and keeps dir itself.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are emptied first because File.delete fails on a folder that is not
                // empty; failed deletes are ignored.
                deleteContents(f);
                f.delete();
            }
        }
    }
}
