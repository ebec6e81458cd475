package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

/**
 * Shown when the interview of the link is no longer available.
 */
public class NotAvailable extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_available);
    }
}
