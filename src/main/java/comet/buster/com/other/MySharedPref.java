/*
 * Each call opens the same private file by name, so any instance reads what another saved.
 */
package comet.buster.com.other;

import android.content.Context;

/**
 * String values kept in the app's one SharedPreferences file.
 */
public class MySharedPref {

    private static final String FILE = "comet.buster.com";

    public String getData(Context context, String key, String def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    public void saveData(Context context, String key, String value) {
        // apply updates the in-memory value at once, so a getData right after sees it, and writes
        // to disk later.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
