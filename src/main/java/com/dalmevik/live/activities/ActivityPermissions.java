/*
 * Keeps the user on this screen until every permission in Commons.PERMISSIONS is granted, then
 * leaves through the inherited back handling. The status extra, read once in onCreate, decides
 * whether onStart asks right away. After a refusal with no rationale left, status becomes 0, so
 * that a return from the settings page waits for the button. The button is disabled while a
 * request is pending and is re-enabled when any result arrives.
 */
package com.dalmevik.live.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dalmevik.live.R;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.utils.Tool;

public class ActivityPermissions extends LiveActivity {

    private Button allowAccess;
    /**
     * Read from the launching intent, defaulting to Commons.MY_PERMISSION_STATUS_OTHER_ACTIVITY,
     * which requests at once; 0 makes onStart do nothing.
     */
    private int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        allowAccess = findViewById(R.id.permission_request_settings);
        status = getIntent().getIntExtra(Commons.MY_PERMISSION_STATUS, Commons.MY_PERMISSION_STATUS_OTHER_ACTIVITY);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs on each return from the settings page, so this choice is made again
        // every time the screen comes back.
        switch (status) {
            case 0:
                break;
            case Commons.MY_PERMISSION_STATUS_OTHER_ACTIVITY:
                requestPermissions();
                break;
        }
    }

    /**
     * Disabling the button before requesting stops a second request while one is pending;
     * onRequestPermissionsResult turns it back on.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.permission_request_settings:
                allowAccess.setEnabled(false);
                requestPermissions();
                break;
            case R.id.contact_support:
                Intent intent = new Intent(this, Support.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Leaves the screen if permissions have been granted, otherwise requests them.
     */
    private void requestPermissions() {
        if (Tool.hasPermissions(this, Commons.PERMISSIONS)) {
            // Calls the parent back handling directly, because this class's own onBackPressed does
            // nothing.
            super.onBackPressed();
        }
        else {

            ActivityCompat.requestPermissions(this,
                    Commons.PERMISSIONS, Commons.MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Commons.MY_PERMISSIONS_REQUEST) {
            if (Tool.hasAllPermissionsGranted(grantResults)) {
                super.onBackPressed();
            } else {
                // When no permission needs a rationale after a refusal, the user is sent to this
                // app's details page in the system settings, named by a package URI built from its
                // own package name.
                if (!Tool.hasRationalePermission(this, Commons.PERMISSIONS)) {
                    // Back from the settings the screen waits for the user: asking again would be
                    // refused at once and open the settings again.
                    status = 0;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
        // Re-enable the app settings button
        allowAccess.setEnabled(true);
    }

}
