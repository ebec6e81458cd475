package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

/**
 * Shown when the interview is scheduled but its room is not open yet.
 */
public class RoomClosed extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_closed);
    }
}
