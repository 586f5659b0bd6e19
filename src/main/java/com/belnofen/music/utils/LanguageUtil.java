package com.belnofen.music.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.belnofen.music.SharedPreferencesManager;

import java.util.Locale;

/**
 * The app's language: 0 the system's, 1 English, 2 Traditional Chinese, 3 Simplified Chinese,
 * 4 Japanese, 5 Korean. It is saved and applied to the resources of each context that asks.
 */
public class LanguageUtil {

    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.TRADITIONAL_CHINESE,
            Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE, Locale.KOREAN};

    public static void initLanguage(Context context) {
        int type = SharedPreferencesManager.getLanguage(context);
        Locale locale = type > 0 && type < LOCALES.length ? LOCALES[type] : Resources.getSystem().getConfiguration().locale;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setLanguage(Context context, int type) {
        SharedPreferencesManager.setLanguage(context, type);
        initLanguage(context);
    }
}
