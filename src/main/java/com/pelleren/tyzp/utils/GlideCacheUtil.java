/*
 * Reports and clears Glide's disk image cache through one shared instance. getCacheSize walks
 * Glide's default cache folder under the app's cache directory and formats the byte total.
 * clearImageDiskCache does the clearing on a new thread.
 */
package com.pelleren.tyzp.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of Glide's disk cache folder.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    public String getCacheSize(Context context) {
        return formatSize(folderSize(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)));
    }

    /**
     * Glide clears its disk cache only off the main thread.
     */
    public void clearImageDiskCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /**
     * Recursive: a file, or a path that cannot be listed, counts its own length (0 when missing);
     * a folder sums its children.
     */
    private long folderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += folderSize(f);
        }
        return size;
    }

    /**
     * Bytes as "0KB", "12.5KB", "1.2MB" or "1.05GB".
     */
    private String formatSize(long size) {
        String[] units = {"KB", "MB", "GB"};
        // Example: 1,572,864 bytes is 1536KB, divided once more to 1.5MB; anything under 1024
        // bytes gives 0KB.
        double value = size / 1024.0;
        if (value < 1) {
            return "0KB";
        }
        int unit = 0;
        // Stops at GB, so larger sizes stay in GB, such as 2048GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds half up to two places, then drops trailing zeros, so 1.50 becomes 1.5.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
