/*
 * Static helpers that open the named private SharedPreferences file on every call and read or
 * write a single key, with fixed defaults when the key is missing.
 */
package adlib.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of the app's private SharedPreferences files.
 */
public class PrefsHelper {

    private static SharedPreferences getPrefs(Context context, String file) {

        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is not stored.
     */
    public static String getString(Context context, String file, String key) {

        return getPrefs(context, file).getString(key, null);
    }

    /**
     * Returns 0 when the key is not stored.
     */
    public static long getLong(Context context, String file, String key) {

        return getPrefs(context, file).getLong(key, 0);
    }

    /**
     * A null value removes the key, so a later getString gives null again.
     */
    public static void putString(Context context, String file, String key, String value) {

        // commit writes synchronously before returning, so the next read on any thread sees the
        // value.
        getPrefs(context, file).edit().putString(key, value).commit();
    }

    public static void putLong(Context context, String file, String key, long value) {

        getPrefs(context, file).edit().putLong(key, value).commit();
    }
}
