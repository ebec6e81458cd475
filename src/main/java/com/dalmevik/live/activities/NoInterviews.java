package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

/**
 * Shown when no interview is linked to this device.
 */
public class NoInterviews extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_interviews);
    }
}
