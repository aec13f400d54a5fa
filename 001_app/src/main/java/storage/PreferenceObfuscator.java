package storage;

import android.content.SharedPreferences;
import android.util.Log;
import licensing.AESObfuscator;

/**
 * SharedPreferences whose values are stored obfuscated; a value that doesn't read back gives the
 * default.
 */
public final class PreferenceObfuscator {
    private final SharedPreferences preferences;
    private final AESObfuscator obfuscator;
    private SharedPreferences.Editor editor;

    public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    public void putString(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, obfuscator.obfuscate(value, key));
    }

    public String getString(String key, String defaultValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return obfuscator.unobfuscate(value, key);
        } catch (AESObfuscator.ValidationException e) {
            Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
            return defaultValue;
        }
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
