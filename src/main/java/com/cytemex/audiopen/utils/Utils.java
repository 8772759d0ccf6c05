/*
 * Static helpers shared across screens: the storage folder and path handling, time and size
 * formatting, a click debounce, toasts and the install-date hold-back check. The debounce keeps
 * its last accepted click in a static field, so every caller in the process shares one time
 * window. Paths are built by plain string joining onto the trailing separator that getStorageDir
 * returns.
 */
package com.cytemex.audiopen.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    /** Banners stay hidden for this long after the install date. */
    private static final long AD_HOLD_BACK_MILLIS = 2L * 24 * 60 * 60 * 1000;
    private static long lastClickTime;

    /** The recordings folder on external storage, created when missing, ending with a separator. */
    public static String getStorageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioPen");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as renameFile and
        // restorePath do.
        return dir.getAbsolutePath() + File.separator;
    }

    /** "HH:mm:ss", or "mm:ss" when shortForm is true. */
    public static String formatTime(int seconds, boolean shortForm) {
        if (shortForm) {
            // Minutes are not capped: 3725 seconds gives 62:05 in short form and 01:02:05 in long
            // form.
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getCurTime() {
        return transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public static String transferLongToDate(String pattern, long millis) {
        // A new formatter on each call, since SimpleDateFormat keeps internal state; Locale.US
        // keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getFileNameWithSuffix(String path) {
        // With no separator, lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static String getFileNameWithNoSuffix(String path) {
        String name = getFileNameWithSuffix(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: a.b.mp3 gives a.b, and a name with no dot comes back whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean renameFile(String dir, String oldName, String newName) {
        // Equal names report success without touching the file system.
        if (oldName.equals(newName)) {
            return true;
        }
        // Returns File.renameTo's result as is; both names are joined to dir, which must already
        // end with a separator.
        return new File(dir + oldName).renameTo(new File(dir + newName));
    }

    /** A stored path rebuilt under the current storage folder, where the file is now. */
    public static String restorePath(String path) {
        // Keeps only the file name, so a stored /old/dir/x.mp3 becomes the current storage folder
        // plus x.mp3.
        return getStorageDir() + getFileNameWithSuffix(path);
    }

    /** "1.4x" gives 1.4f. */
    public static float getSpeedFromString(String speed) {
        // Only the x is removed; a string with no number in it makes parseFloat throw.
        return Float.parseFloat(speed.replace("x", ""));
    }

    /** The index of value in array, or -1. */
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            // Compares with equals on each element, so a null value never matches and gives -1.
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the system has PlaybackParams (API 23 and up). */
    public static boolean isAtLeastApi23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /** True for a click that comes less than FAST_CLICK_INTERVAL after the last accepted one. */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime. Taps at 1000, 1300 and 1600 ms accept
        // 1000, reject 1300 (300 ms later) and accept 1600 (600 ms after 1000).
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void popShortShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void popLongShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void saveInstallDate(SPUtil spUtil) {
        spUtil.setInstallDate(System.currentTimeMillis());
    }

    /**
     * Whether the banner named by key is held back now: every banner is, during the first days
     * after the stored install date.
     */
    public static boolean isDuringSpecificTime(SPUtil spUtil, String key) {
        // Measured from the stored install date: one day after it gives true and three days after
        // gives false. With no date stored, the value is 0 and the result is false.
        return System.currentTimeMillis() - spUtil.getInstallDate() < AD_HOLD_BACK_MILLIS;
    }

    /** Oldest file first. */
    public static class ComparatorByLastModified implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Long.compare avoids the overflow that subtracting and casting to int could give.
            return Long.compare(f1.lastModified(), f2.lastModified());
        }
    }
}
