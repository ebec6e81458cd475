package com.dalmevik.live.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dalmevik.live.R;
import com.dalmevik.live.call.view.CallByPhoneActivity;

/**
 * This is the base class for all activities in the application.
 */
public abstract class LiveActivity extends CallByPhoneActivity {
    /**
     * Applies the orientation and status bar color shared by all activities.
     * @param savedInstanceState Bundle object in which the activity 's
     *                           state is saved if it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bool comes from resources, so it can differ by resource qualifier.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_dalmevik));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows an underlined contact support link that opens the Support screen.
     */
    void setSupportText(TextView ts) {
        // The leading space is left out of the underline. For a label of n characters the span
        // covers indexes 1 to n+1.
        ts.setText(" " + getString(R.string.contact_support));
        // Must come before the cast below: setting a movement method makes the TextView keep its
        // text as a Spannable.
        ts.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable s = (Spannable) ts.getText();
        s.setSpan(new UnderlineSpan(), 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LiveActivity.this, Support.class);
                startActivity(intent);
            }
        });
    }

}
