/*
 * Collects the candidate's name before joining. A click stores the name and a participant id in
 * the ConferenceData held by the application object, so later screens can still reach them. It
 * then requests the permissions listed in Commons under the request code MY_PERMISSIONS_REQUEST.
 */
package com.dalmevik.live.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.dalmevik.live.R;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.application.ConferenceData;

public class Welcome extends LiveActivity implements View.OnClickListener {

    private EditText name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        name = findViewById(R.id.et_welcome_name);
        findViewById(R.id.btn_welcome_join).setOnClickListener(this);
    }

    /**
     * Keeps the candidate's name and a participant id, then asks the permissions needed to join;
     * the answer arrives in CallByPhoneActivity.onRequestPermissionsResult.
     */
    @Override
    public void onClick(View view) {
        ConferenceData conferenceData = ((AppBase) getApplication()).getConferenceData();
        // The name is stored exactly as typed, with no trimming or empty check, so a blank field
        // yields an empty name.
        conferenceData.setUserName(name.getText().toString());
        conferenceData.setParticipantId();
        ActivityCompat.requestPermissions(this, Commons.PERMISSIONS, Commons.MY_PERMISSIONS_REQUEST);
    }
}
