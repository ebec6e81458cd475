package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

/**
 * Shown when the link does not lead to a conference this app can read.
 */
public class NotSupported extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_supported);
    }
}
