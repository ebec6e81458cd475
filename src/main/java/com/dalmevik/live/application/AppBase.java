/*
 * Application subclass that keeps one shared ConferenceData for the whole process and fetches the
 * Crashlytics instance on first use. The conference data stays null until setConferenceData is
 * called.
 */
package com.dalmevik.live.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppBase extends Application {

    private FirebaseCrashlytics crashlytics;
    private ConferenceData conferenceData;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setConferenceData(ConferenceData conferenceData) {
        this.conferenceData = conferenceData;
    }

    public ConferenceData getConferenceData() {
        return conferenceData;
    }

    /**
     * Synchronized so that concurrent first calls fetch and store the instance only once.
     */
    public synchronized FirebaseCrashlytics getTracker() {
        if(crashlytics == null) {
            crashlytics = FirebaseCrashlytics.getInstance();
        }
        return this.crashlytics;
    }

}
