/*
 * Small launcher helpers: logging under one tag, checks for the installed game, the network and
 * free storage, and a human-readable file size.
 */
package com.zenvinex.launcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Zenvinex";
    private static boolean downloading;

    /**
     * Levels: 'e' error, 'w' warning, 'd' debug, anything else info. The context may be null.
     */
    public static void writeLog(Context context, char level, String message) {
        // Only the exact lower-case letters match, so 'E' or any other character logs at info.
        switch (level) {
            case 'e':
                Log.e(TAG, message);
                break;
            case 'w':
                Log.w(TAG, message);
                break;
            case 'd':
                Log.d(TAG, message);
                break;
            default:
                Log.i(TAG, message);
        }
    }

    public static boolean isGameInstalled() {
        // The game counts as installed once its folder path exists, whatever the folder holds.
        return new File(Config.GAME_PATH).exists();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connection.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Free space of external storage in megabytes.
     */
    public static long getFreeMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division floors, so 1.5 MB free reports as 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static String formatFileSize(long bytes) {
        // Below 1024 the count is shown whole, with no decimals.
        if (bytes < 1024) return bytes + " Б";
        String[] units = {"КБ", "МБ", "ГБ"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 until the size drops below it or the largest unit is reached; 1536 gives
        // 1.5 in the first unit, while 3×1024⁴ stops at the third unit as 3072.0.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on any device.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static void setDownloading(boolean value) {
        downloading = value;
    }
}
