/*
 * Stores a string in the default shared preferences; apply writes to disk asynchronously, so
 * callers never block on it.
 */
package fenmevel.tiktok.helpert;

import android.content.Context;
import android.preference.PreferenceManager;

public class ExtraTt {

    /** Saves the value under the key in the app's default preferences. */
    public static void setStringPreference(Context context, String value, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
