/*
 * Tests the Feedback screen, which shows the current participant's feedback form in a WebView, and
 * the FeedbackFormInterface that the page calls to post it. Every test starts from conference 1,
 * joined under a fixed name. Background work only advances when Host.runTasks is called, so the
 * helpers run it before any result is read.
 */
package com.dalmevik.live;

import static com.dalmevik.live.Host.decide;
import static com.dalmevik.live.Host.link;
import static com.dalmevik.live.Host.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.WebView;

import com.dalmevik.live.activities.Feedback;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.javascript_interface.FeedbackFormInterface;
import com.dalmevik.live.preferences.LivePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ServerSetup {

    /**
     * A participant id must exist before the form is built, since the page embeds it in a form
     * field.
     */
    @Before
    public void joinConference() {
        assertEquals("Welcome", nextScreen(decide(link(server, "1"))));
        app.getConferenceData().setUserName("Ana María");
        app.getConferenceData().setParticipantId();
    }

    private Feedback openFeedbackScreen() {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // Runs the fetch and the page load that onCreate queues; without this the WebView would
        // still be empty.
        Host.runTasks();
        return feedback;
    }

    private WebView openFeedback() {
        return openFeedbackScreen().findViewById(R.id.wv_feedback);
    }

    @Test
    public void showsTheFormOfThisParticipantWithStylesAndScript() {
        String page = shadowOf(openFeedback()).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("name=\"feedback[participant_id]\" value=\""
                + app.getConferenceData().getParticipantId() + "\""));
        assertTrue(page.contains("name=\"feedback[participant_name]\" value=\"Ana María\""));
        assertTrue(page.contains("<LINK href=\"styles.css\""));
        assertTrue(page.contains("window.onload = function() {") && page.contains("Android.submitFeedbackForm("));
    }

    @Test
    public void refetchesTheConferenceFromTheSavedLinkOrFinishesWithoutAForm() {
        // Dropping the in-memory conference makes the screen fetch it again from the saved link;
        // the position shows the data came back.
        app.setConferenceData(null);
        assertNotNull(shadowOf(openFeedback()).getLastLoadDataWithBaseURL());
        assertEquals("Android Developer", app.getConferenceData().getPosition());

        // No saved link, or one whose conference can't be had.
        app.setConferenceData(null);
        // Saving null removes the link, so nothing can be fetched and the screen opens Finish.
        LivePreferences.saveConferenceDataLink(app, null);
        assertEquals("Finish", nextScreen(openFeedbackScreen()));
        LivePreferences.saveConferenceDataLink(app, "https://acme.liveapp.example/live_interview_conferences/404.json");
        assertEquals("Finish", nextScreen(openFeedbackScreen()));

        server.stop();
        assertEquals("Finish", nextScreen(openFeedbackScreen()));
    }

    @Test
    public void submittedFormIsPostedAsJsonOnceThenFinishesOrStaysIfNotSent() throws Exception {
        ConferenceData data = app.getConferenceData();
        String action = data.getFeedbackUrl();
        // Fields arrive URL-encoded: after posting, Mar%C3%ADa must read as María, and %26 as a
        // literal ampersand inside the message rather than a field separator.
        String form = "feedback[tracking_data]=1&feedback[participant_id]=" + data.getParticipantId()
                + "&feedback[participant_name]=Ana%20Mar%C3%ADa&feedback[service_rating]=4"
                + "&feedback[message]=Great%20%26%20fun!&feedback[os]=";
        FeedbackFormInterface android = (FeedbackFormInterface) shadowOf(openFeedback()).getJavascriptInterface("Android");

        // A service rating posts once but must not leave the screen.
        android.submitServiceRating(action, "post", form);
        Host.runTasks();
        assertEquals(1, server.getFeedback("1").size());
        assertNull(nextScreen(app));

        // Two submits in a row give only one more post, two in total, and then Finish.
        android.submitFeedbackForm(action, "post", form);
        android.submitFeedbackForm(action, "post", form);
        Host.runTasks();
        assertEquals(2, server.getFeedback("1").size());
        JSONObject posted = server.getFeedback("1").get(1);
        // The OS string sits beside the nested feedback object and joins the platform name with
        // the release.
        assertEquals("Android," + Build.VERSION.RELEASE, posted.getString("os"));
        JSONObject feedback = posted.getJSONObject("live_interview_conference_feedback");
        assertEquals("Ana María", feedback.getString("participant_name"));
        assertEquals("Great & fun!", feedback.getString("message"));
        assertEquals("4", feedback.getString("service_rating"));
        assertEquals(data.getParticipantId(), feedback.getString("participant_id"));
        assertEquals("Finish", nextScreen(app));

        server.stop();
        // A fresh interface is made because the first one has already posted its form; with the
        // server down the post fails and no screen opens.
        android = new FeedbackFormInterface(app);
        android.submitFeedbackForm(action, "post", form);
        Host.runTasks();
        assertNull(nextScreen(app));
    }
}
