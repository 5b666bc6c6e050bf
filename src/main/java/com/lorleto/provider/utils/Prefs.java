/*
 * Saves and reads booleans and strings in one private SharedPreferences file. It uses the context
 * from ApplicationContext.getAppContext(), so callers pass only a key.
 */
package com.lorleto.provider.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorleto.provider.ApplicationContext;

/**
 * Class for saving preference details.
 */
public class Prefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("h_provider_prefs", Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background.
        getPrefs(ApplicationContext.getAppContext()).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // Missing keys read as false here and as an empty string in getString.
        return getPrefs(ApplicationContext.getAppContext()).getBoolean(key, false);
    }

    public static void saveString(String key, String value) {
        getPrefs(ApplicationContext.getAppContext()).edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getPrefs(ApplicationContext.getAppContext()).getString(key, "");
    }

}
