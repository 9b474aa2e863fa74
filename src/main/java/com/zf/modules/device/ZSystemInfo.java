package com.zf.modules.device;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class ZSystemInfo {
    private final Context context;

    public ZSystemInfo(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getCountryISOCode() {
        return Locale.getDefault().getCountry();
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * The device language as the framework's text keys: the language code, but "br" for
     * Portuguese and "he" for Hebrew (which Android reports as "iw").
     */
    public static String getLocaleStatic() {
        final String language = Locale.getDefault().getLanguage();
        if ("pt".equals(language))
            return "br";
        if ("iw".equals(language))
            return "he";
        return language;
    }
}
