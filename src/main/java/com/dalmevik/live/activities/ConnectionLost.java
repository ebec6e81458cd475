/*
 * Shown when the connection drops, with two ways forward: a retry that restarts the flow at Setup
 * in a fresh task, and a join-by-phone option shown as a fragment. Back closes that fragment first
 * when it is present and only otherwise performs the normal back behaviour. A touch listener swaps
 * the retry button's background between a pressed and a released drawable.
 */
package com.dalmevik.live.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalmevik.live.R;
import com.dalmevik.live.call.view.CallByPhoneFragment;

public class ConnectionLost extends LiveActivity implements View.OnTouchListener,
            View.OnClickListener {
        /**
         * Initialize the GUI.
         * @param savedInstanceState Bundle to save state if the activity must be destroyed.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_connection_lost);
            Button btn = findViewById(R.id.btn_connection_try_again);
            btn.setOnClickListener(this);
            btn.setOnTouchListener(this);

            manageJoinPhoneButtonVisibility();
            Button btnJoinPhone = findViewById(R.id.btn_join_phone);
            btnJoinPhone.setOnClickListener(this);
            setSupportText(findViewById(R.id.tv_contact_support));
        }

        /**
         * Handles touch events over the button to change the background.
         * @param view View that is being touched.
         * @param event Event that ocurred.
         * @return False so the event keeps being handled.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackground(getResources().getDrawable(R.drawable.bg_green_down));
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackground(getResources().getDrawable(R.drawable.bg_green_up));
            }

            // Returning false leaves the event unconsumed, so the click listener on the same
            // button still receives onClick after ACTION_UP.
            return false;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_connection_try_again:
                    Intent intent = new Intent(getApplicationContext(), Setup.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and every activity below it, so
                    // back from Setup cannot come here again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;

                case R.id.btn_join_phone:
                    showJoinByPhoneFragment(false);
                    break;
            }
        }

    @Override
    public void onBackPressed() {
        if(isJoinByPhoneVisible()) {
            hideJoinByPhone();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isJoinByPhoneVisible() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Presence under the class's simple name as tag is all that is checked; the fragment's
        // view state is not looked at.
        Fragment fragment = fragmentManager.findFragmentByTag(CallByPhoneFragment.class.getSimpleName());
        return fragment != null;
    }

    private void hideJoinByPhone() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops only the newest back stack entry, which hides the phone fragment when its
        // transaction is the top entry.
        fragmentManager.popBackStack();
    }
}
