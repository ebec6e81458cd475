package com.dalmevik.live.activities;

import android.os.Bundle;

import com.dalmevik.live.R;

public class Support extends LiveActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }
}
