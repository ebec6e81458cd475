/*
 * Sends messages and exceptions to Firebase Crashlytics, as log lines and as recorded exception
 * reports respectively.
 */
package com.dalmevik.live.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {
    public static void logMessage (String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logException (Exception exception) { FirebaseCrashlytics.getInstance().recordException(exception); }
}
