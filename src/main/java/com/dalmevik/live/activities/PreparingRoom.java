package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

/**
 * Shown while the interview room is still being prepared.
 */
public class PreparingRoom extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparing_room);
    }
}
