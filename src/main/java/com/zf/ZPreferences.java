package com.zf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ZPreferences {
    private final SharedPreferences preferences;

    public ZPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The string stored under key, or an empty string when there is none.
     */
    public String getStringForKey(String key) {
        return preferences.getString(key, "");
    }
}
