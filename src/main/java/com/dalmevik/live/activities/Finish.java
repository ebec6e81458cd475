/*
 * Closing screen that greets the participant by name, filling R.string.feedback_name with the user
 * name from the application's ConferenceData, and shows the support link. The application must
 * already hold ConferenceData when this screen is created.
 */
package com.dalmevik.live.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmevik.live.R;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.ConferenceData;

public class Finish extends LiveActivity {
    /**
     * Initialize the GUI.
     * @param savedInstanceState Bundle to save state if the activity must be destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        ConferenceData conferenceData = ((AppBase) getApplication()).getConferenceData();
        TextView name = findViewById(R.id.tv_feedback_name);
        String nicetyName = String.format(getResources().getString(R.string.feedback_name),
                conferenceData.getUserName());
        name.setText(nicetyName);
        setSupportText(findViewById(R.id.tv_contact_support));
    }
}
