/*
 * Measures and empties the app's caches. These are the internal cache directory, the external
 * cache directory and the image loader's directory named by Constants.LOAD_IMAGE_CACHE. The
 * directories are collected and deduplicated, then either summed recursively into a readable size
 * or emptied file by file. The top directories stay in place; only their contents are removed.
 */
package com.lanmefen.pingkrproject.common.utils;

import android.content.Context;

import com.lanmefen.pingkrproject.common.constants.Constants;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存大小、清除缓存：内部缓存、外部缓存和图片加载的缓存目录
 */
public class DataCleanManager {

    /**
     * @return 带单位的缓存大小，如"1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<File>();
        addDir(dirs, context.getCacheDir());
        addDir(dirs, context.getExternalCacheDir());
        // Any of the three may be null or missing, and addDir leaves those out.
        addDir(dirs, StorageUtils.getOwnCacheDirectory(context, Constants.LOAD_IMAGE_CACHE));
        return dirs;
    }

    private static void addDir(List<File> dirs, File dir) {
        // The contains check stops a directory that resolves twice from being counted twice in the
        // total.
        if (dir != null && dir.exists() && !dirs.contains(dir)) {
            dirs.add(dir);
        }
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable path, so such a folder adds zero bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete removes only empty directories.
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int i = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB. For example,
        // 1310720 bytes gives 1280 KB, then 1.25 MB, shown as "1.25MB".
        while (value >= 1024 && i < units.length - 1) {
            value = value / 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
