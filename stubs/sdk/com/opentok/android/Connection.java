/*
 * Stand-in for the OpenTok Android SDK's Connection (com.opentok.android:opentok-android-sdk), whose
 * native core no registry here serves: a participant's connection to a session, carrying the data
 * that the participant joined with.
 */
package com.opentok.android;

/**
 * Only the data is kept; the SDK's Connection also gives an id and a creation time.
 */
public class Connection {

    private final String data;

    public Connection(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
