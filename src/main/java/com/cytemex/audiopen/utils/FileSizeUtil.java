/*
 * Measures a file, or a whole folder tree by recursion, in bytes and writes the total with a B,
 * KB, MB or GB unit.
 */
package com.cytemex.audiopen.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {
    /** The size of a file, or of all the files in a folder, as text with a fitting unit. */
    public static String getAutoFileOrFilesSize(String path) {
        return formatSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        // File.length gives 0 for a missing path, which is also not a directory, so a missing path
        // reports 0B.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        // Up to two decimals with trailing zeros dropped: 1536 bytes gives 1.5KB and 1024 gives
        // 1KB.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
