package com.lee.android.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小的计算、格式化与清除
 */
public final class CacheManager {

    private CacheManager() {
    }

    /**
     * Total size in bytes of the files under the directory; 0 when it does not exist.
     */
    public static long calcCacheSize(String dir) {
        return sizeOf(new File(dir));
    }

    /**
     * A plain file counts its own length. A directory adds up its children recursively. A path
     * that does not exist or cannot be listed adds 0, because listFiles returns null then.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.50K", 3145728 gives "3.00M".
     */
    public static String formatCacheSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Below 1024 the byte count is shown whole, with no decimals. Each larger unit starts at
        // 1024 of the unit below.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "M";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * Deletes everything under the directory, and the directory itself when deleteSelf is true.
     */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        // Children go first because File.delete fails on a directory that is not empty. The
        // results of delete are ignored, so anything that cannot be removed stays without notice.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}
