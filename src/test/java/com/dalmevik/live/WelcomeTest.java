/*
 * Robolectric tests of the welcome and support screens, each run against the LiveServer that
 * ServerSetup starts from the tests' conferences file. Before each test the server's link for
 * conference "1" is passed to Host.decide. The join test checks what a join stores in the app's
 * ConferenceData, which permissions are requested, which screen the answers lead to, and that a
 * later Finish screen greets by the stored name. The support test sends three messages in turn (a
 * valid one, an empty one, one after the server stops) and reads the status text and the server's
 * kept tickets after each.
 */
package com.dalmevik.live;

import static com.dalmevik.live.Host.decide;
import static com.dalmevik.live.Host.link;
import static com.dalmevik.live.Host.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmevik.live.activities.Finish;
import com.dalmevik.live.activities.Support;
import com.dalmevik.live.activities.Welcome;
import com.dalmevik.live.application.Commons;
import com.dalmevik.live.application.ConferenceData;
import com.dalmevik.live.utils.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ServerSetup {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void openConference() {
        // JUnit runs superclass @Before methods first, so the server from ServerSetup.startServer
        // is already running here.
        decide(link(server, "1"));
    }

    @Test
    public void joinKeepsTheNameAsksPermissionsAndOpensSetupOrPermissions() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ((EditText) welcome.findViewById(R.id.et_welcome_name)).setText("Ana");
        welcome.findViewById(R.id.btn_welcome_join).performClick();

        ConferenceData data = app.getConferenceData();
        assertEquals("Ana", data.getUserName());
        assertNotNull(data.getParticipantId());
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Commons.MY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(Commons.PERMISSIONS, request.requestedPermissions);

        // One result per requested permission; with all three granted the next screen is Setup.
        Host.answerPermissions(welcome, GRANTED, GRANTED, GRANTED);
        assertEquals("Setup", nextScreen(welcome));
        welcome.findViewById(R.id.btn_welcome_join).performClick();
        // Join is clicked again to raise a new request; with the second result denied the next
        // screen is ActivityPermissions instead.
        Host.answerPermissions(welcome, GRANTED, DENIED, GRANTED);
        assertEquals("ActivityPermissions", nextScreen(welcome));

        // A newly built Finish still greets with "Ana", so the name typed at the join outlives the
        // Welcome screen.
        Finish finish = Robolectric.buildActivity(Finish.class).setup().get();
        assertEquals("Thank you, Ana!", ((TextView) finish.findViewById(R.id.tv_feedback_name)).getText().toString());
    }

    @Test
    public void supportSendsATicketAndShowsARefusal() throws Exception {
        Environment.getInstance(Commons.DOMAIN).setZendeskURL(
                "https://helpdesk.example/api/v2/tickets.json");
        Support support = Robolectric.buildActivity(Support.class).setup().get();
        ((EditText) support.findViewById(R.id.et_support_name)).setText("Ana");
        ((EditText) support.findViewById(R.id.et_support_email)).setText("ana@mail.example");
        EditText message = support.findViewById(R.id.et_support_message);
        message.setText("I cannot hear the interviewer");
        TextView status = support.findViewById(R.id.tv_support_status);

        support.findViewById(R.id.btn_support_send).performClick();
        Host.runTasks();
        assertEquals(support.getString(R.string.support_sent), status.getText().toString());
        // The server keeps each ticket as posted, so the comment body and requester email are the
        // typed message and email.
        assertEquals("I cannot hear the interviewer",
                server.getTickets().get(0).getJSONObject("comment").getString("body"));
        assertEquals("ana@mail.example", server.getTickets().get(0).getJSONObject("requester").getString("email"));

        // LiveServer answers 422 to a blank comment body and keeps nothing, so the status turns to
        // not sent and the ticket count stays at 1.
        message.setText("");
        support.findViewById(R.id.btn_support_send).performClick();
        Host.runTasks();
        assertEquals(support.getString(R.string.support_not_sent), status.getText().toString());
        assertEquals(1, server.getTickets().size());

        server.stop();
        // The status is cleared first, so the not-sent text checked below must come from this
        // send, not from the previous one.
        status.setText("");
        message.setText("Are you there?");
        support.findViewById(R.id.btn_support_send).performClick();
        Host.runTasks();
        assertEquals(support.getString(R.string.support_not_sent), status.getText().toString());
    }
}
