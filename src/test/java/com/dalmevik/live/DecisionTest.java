/*
 * Drives the Decision activity with invitation links for conference ids that server answers, and
 * checks which screen it opens next, what it stores and how it shows failures. Each test goes
 * through Host.decide, which builds the activity, runs its background tasks and lets two seconds
 * of main-looper time pass before nextScreen reads the started activity.
 */
package com.dalmevik.live;

import static com.dalmevik.live.Host.decide;
import static com.dalmevik.live.Host.link;
import static com.dalmevik.live.Host.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dalmevik.live.activities.Decision;
import com.dalmevik.live.activities.Welcome;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.preferences.LivePreferences;
import com.dalmevik.live.utils.Tool;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DecisionTest extends ServerSetup {

    @Test
    public void linkOfAnOpenConferenceOpensWelcomeWithItsData() {
        // Conference 1 is open, so besides opening Welcome the request must fill the shared
        // ConferenceData and remember the data link, the language and the environment flag.
        assertEquals("Welcome", nextScreen(decide(link(server, "1"))));

        ConferenceData data = app.getConferenceData();
        assertEquals("Android Developer", data.getPosition());
        assertEquals("+12025550100", data.getPhoneNumbers().get(1).getPhoneNumber());
        assertEquals("4829#", data.getPhoneExtension());
        assertEquals("session-1", data.getSessionId());
        assertEquals("session-1-test", data.getSystemTestSessionId());
        // The candidate and system-test tokens must both be present and must differ, so a token
        // copied into the wrong field fails here.
        assertTrue(data.getToken().length() > 0 && !data.getToken().equals(data.getSystemTestToken()));
        assertEquals("Madrid", data.getCity());
        assertEquals("https://acme.liveapp.example/live_interview_conferences/1.json",
                LivePreferences.getConferenceDataLink(app));
        assertEquals("de", LivePreferences.getLocale(app));
        // The environment flag is read from the raw preferences file because LivePreferences has
        // no getter for it; the default of false makes a missing key fail the check.
        SharedPreferences preferences = app.getSharedPreferences("live_preferences", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("is_azure_environment", false));
    }

    @Test
    public void statusDecidesTheScreen() {
        // Ids 2, 3 and 5 each lead to their own screen.
        assertEquals("RoomClosed", nextScreen(decide(link(server, "2"))));
        assertEquals("NotAvailable", nextScreen(decide(link(server, "3"))));
        assertEquals("PreparingRoom", nextScreen(decide(link(server, "5"))));

        // Any other status forgets the saved link: the launcher then finds no interview.
        assertEquals("NotAvailable", nextScreen(decide(link(server, "4"))));
        assertNull(LivePreferences.getConferenceDataLink(app));
        // With the link forgotten, a plain launcher intent has nothing to fetch and lands on
        // NoInterviews.
        assertEquals("NoInterviews", nextScreen(decide(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void linkToAServerOutsideTheAppsEnvironmentsIsNotFollowed() {
        // Neither link is followed although both name conference 1: the first carries a domain
        // other than liveapp.example, the second an organization value with a dot and an encoded
        // slash. Nothing may be saved either.
        assertEquals("NoInterviews", nextScreen(decide(new Intent(Intent.ACTION_VIEW,
                Uri.parse("dalmevik-live://join?conferenceID=1&domain=liveapp.evil&organization=acme")))));
        assertEquals("NoInterviews", nextScreen(decide(new Intent(Intent.ACTION_VIEW,
                Uri.parse("dalmevik-live://join?conferenceID=1&domain=liveapp.example&organization=evil.example%2F")))));
        assertNull(LivePreferences.getConferenceDataLink(app));
    }

    @Test
    public void newerApiVersionAsksForAnUpdate() {
        // Id 6 reports a newer API version: no screen opens, and the dialog's positive button must
        // start the store page of this package once the looper has run the click.
        Decision decision = decide(link(server, "6"));
        assertNull(nextScreen(decision));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.dalmevik.live",
                shadowOf(decision).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedLinkThatAnswersAPageOpensNotSupported() {
        // A saved link whose server answers a page instead of conference JSON leads to
        // NotSupported rather than to the error panel.
        LivePreferences.saveConferenceDataLink(app,
                "https://acme.liveapp.example/live_interview_conferences/1/feedback");
        assertEquals("NotSupported", nextScreen(decide(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void failedRequestsShowTheErrorPanel() {
        // A 404 keeps Decision on screen with the retry button shown and the spinner gone.
        Decision decision = decide(link(server, "404"));
        assertNull(nextScreen(decision));
        assertEquals(View.VISIBLE, decision.findViewById(R.id.btn_decision_try_again).getVisibility());
        assertEquals(View.GONE, decision.findViewById(R.id.pb_decision_loading).getVisibility());

        // The conference's location can't be had, or the saved link answers JSON without links.
        decision = decide(link(server, "7"));
        assertEquals(View.VISIBLE, decision.findViewById(R.id.btn_decision_try_again).getVisibility());
        LivePreferences.saveConferenceDataLink(app, "https://acme.liveapp.example/live_interview_conferences/1/geolocate");
        decision = decide(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, decision.findViewById(R.id.btn_decision_try_again).getVisibility());

        // With the server stopped the connection itself fails, and the same panel is expected.
        server.stop();
        decision = decide(link(server, "1"));
        assertNull(nextScreen(decision));
        assertEquals(View.VISIBLE, decision.findViewById(R.id.btn_decision_try_again).getVisibility());
    }

    @Test
    public void withoutNetworkTryAgainFetchesOnceItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the first fetch fail before any request; the original
        // NetworkInfo is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Decision decision = decide(link(server, "1"));
        assertNull(nextScreen(decision));
        View tryAgain = decision.findViewById(R.id.btn_decision_try_again);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tryAgain.performClick();
        // A click hides the retry button at once, but the fetch only completes when runTasks lets
        // the queued AsyncTask run.
        assertEquals(View.GONE, tryAgain.getVisibility());
        Host.runTasks();
        assertEquals("Welcome", nextScreen(decision));
    }

    @Test
    public void laterScreensTakeTheConferenceLanguage() {
        // Welcome is built after conference 1's locale was saved, so its resources must already
        // use German.
        decide(link(server, "1"));
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals("de", welcome.getResources().getConfiguration().locale.getLanguage());

        // Tool.setLocale splits an underscore tag into language and country, while a hyphenated
        // tag keeps only the language, as the zh-TW case shows.
        Tool.setLocale("pt_BR", app);
        assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().locale);
        Tool.setLocale("zh-TW", app);
        assertEquals(new Locale("zh"), app.getResources().getConfiguration().locale);
    }
}
