package com.dalmevik.live.call.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalmevik.live.R;
import com.dalmevik.live.activities.ActivityPermissions;
import com.dalmevik.live.activities.Setup;
import com.dalmevik.live.application.AppBase;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.preferences.LivePreferences;
import com.dalmevik.live.utils.Tool;

/**
 * Base activity that can show a screen to call the conference by phone and manages the visibility of its button.
 */
public abstract class CallByPhoneActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        //Prevent user from taking screenshots
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Shows call by phone screen.
     *
     * @param isRoom boolean representing if call by phone is shown from the conference room (true) or from
     *               the setup screen (false)
     */
    protected void showJoinByPhoneFragment(boolean isRoom) {
        CallByPhoneFragment joinByPhoneFragment = new CallByPhoneFragment();
        joinByPhoneFragment.setArguments(isRoom);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the fragment only if none with this tag is showing, so repeated taps don't stack
        // copies; otherwise the fragment built above is dropped.
        if (fragmentManager.findFragmentByTag(CallByPhoneFragment.class.getSimpleName()) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_phone_fragment_container, joinByPhoneFragment, CallByPhoneFragment.class
                            .getSimpleName()
            );
            // The back stack entry lets a back press, including the fragment's cancel button,
            // remove the screen again.
            transaction.addToBackStack(CallByPhoneFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Overrides basecontext to apply preferences stored locale.
     *
     * @param newBase new context to apply.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        String locale = LivePreferences.getLocale(newBase);
        // With no stored locale the base context is used as the system supplies it.
        if (locale != null) {
            Tool.setLocale(locale, newBase);
        }
    }

    /**
     * Checks {@link #isJoinByPhoneAvailable()} to show the button which opens the call by phone screen.
     */
    protected void manageJoinPhoneButtonVisibility() {
        View joinPhoneButton = findViewById(R.id.btn_join_phone);
        // This only ever shows the button and never hides it, so its starting visibility comes
        // from the layout.
        if (isJoinByPhoneAvailable()) {
            joinPhoneButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns if call by phone is available on this conference.
     *
     * @return boolean with the result.
     */
    protected boolean isJoinByPhoneAvailable() {
        // Requires the application class to be AppBase; any other one fails the cast.
        return ((AppBase) getApplication()).getConferenceData().isJoinByPhoneAvailable();
    }

    /**
     * Opens the setup screen.
     */
    private void openSetup() {
        Intent i = new Intent(getApplicationContext(), Setup.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // PhoneNumberAdapter requests CALL_PHONE with this same code, so its result lands here
            // too. If every permission is granted, setup opens; otherwise the permissions screen
            // opens with this activity's status. Results with other codes only reach super.
            case Commons.MY_PERMISSIONS_REQUEST: {
                if (Tool.hasAllPermissionsGranted(grantResults)) {
                    openSetup();
                } else {
                    Intent intent = new Intent(CallByPhoneActivity.this, ActivityPermissions.class);
                    intent.putExtra(Commons.MY_PERMISSION_STATUS, Commons.MY_PERMISSION_STATUS_MY_ACTIVITY);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                }
            }
        }
    }
}
