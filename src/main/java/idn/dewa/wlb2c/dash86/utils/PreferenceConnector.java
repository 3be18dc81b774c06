/*
 * Static helpers over the single private SharedPreferences file "dash86", giving string and
 * boolean reads with defaults, writes, and a key-presence check.
 */
package idn.dewa.wlb2c.dash86.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    private static final String PREF_NAME = "dash86";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isKeyAvailable(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static String readString(Context context, String key, String defValue) {
        // defValue is returned only when the key is absent, so a stored empty string comes back as
        // "" rather than the default.
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
