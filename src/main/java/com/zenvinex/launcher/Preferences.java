/*
 * Reads and writes launcher flags in the private "launcher" shared-preferences file, one key per
 * flag.
 */
package com.zenvinex.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("launcher", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return get(context).getBoolean(key, false);
    }

    /**
     * Saves with apply, which returns before the write reaches disk.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
