/*
 * Reads and writes a few string and boolean values in one private SharedPreferences file; every
 * method is static and works through the Context it is given.
 */
package com.dalmevik.live.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the conference link, its language and service version in the local preferences.
 */
public class LivePreferences {

    private static final String PREFERENCES_NAME = "live_preferences";
    private static final String CONFERENCE_DATA_LINK = "conference_data_link";
    private static final String IS_AZURE_ENVIRONMENT = "is_azure_environment";
    private static final String LOCALE = "local";

    /**
     * Every accessor opens the same file by name, so a value saved here is seen by any later call
     * in the app's process.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveConferenceDataLink(Context context, String link) {
        // apply() updates the in-memory values at once and writes to disk in the background;
        // saving a null link removes the key.
        getPreferences(context).edit().putString(CONFERENCE_DATA_LINK, link).apply();
    }

    public static String getConferenceDataLink(Context context) {
        return getPreferences(context).getString(CONFERENCE_DATA_LINK, null);
    }

    public static void saveIsAzureEnvironment(Context context, boolean isAzureEnvironment) {
        getPreferences(context).edit().putBoolean(IS_AZURE_ENVIRONMENT, isAzureEnvironment).apply();
    }

    public static void saveLocale(Context context, String locale) {
        getPreferences(context).edit().putString(LOCALE, locale).apply();
    }

    public static String getLocale(Context context) {
        return getPreferences(context).getString(LOCALE, null);
    }
}
