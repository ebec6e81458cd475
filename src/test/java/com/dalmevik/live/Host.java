package com.dalmevik.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.dalmevik.live.activities.Decision;
import com.dalmevik.live.stubs.LiveServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part for the tests and the start command: serves the stand-in server, opens the
 * app's links, runs its background tasks and lets its timers pass.
 */
public final class Host {

    /**
     * Replaced on each start, and shared by every test that runs after it.
     */
    private static PausedExecutorService tasks;

    /** Starts the stand-in server and holds the app's AsyncTasks until {@link #runTasks()}. */
    static LiveServer start(String conferencesFile) throws Exception {
        // AsyncTasks queue here and run only inside runTasks, so each test decides when background
        // work happens.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Port 443 lets https links without a port reach this server.
        return new LiveServer(443, conferencesFile);
    }

    /** Runs the app's waiting tasks and what they post to the main thread. */
    static void runTasks() {
        // Idling and running alternate until no task is left. A result posted to the main thread
        // may start another task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The invitation link of a conference on the stand-in server. */
    static Intent link(LiveServer server, String conferenceId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("dalmevik-live://join?conferenceID=" + conferenceId
                + "&domain=liveapp.example&organization=acme"));
    }

    /** Opens Decision as Android does with the intent, and lets its tasks and its 2 s run. */
    static Decision decide(Intent intent) {
        Decision decision = Robolectric.buildActivity(Decision.class, intent).setup().get();
        runTasks();
        // Decision waits 2 s before moving on, and idleFor moves the paused clock past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return decision;
    }

    /** Answers the activity's last permission request as the system does. */
    static void answerPermissions(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Results follow the requested permissions in order: 0 is granted, -1 denied.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The screen that an activity or the application opened next, or null. */
    static String nextScreen(ContextWrapper context) {
        Intent next = shadowOf(context).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so each start is seen once.
        // ".activities.Welcome" gives "Welcome".
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
