/*
 * Builds the app's screens one at a time and checks how they behave. It covers the permissions
 * screen's request, settings and support paths, and the ConnectionLost screen's retry, support and
 * phone list. It also checks the phone list on a tablet and after a rebuild, and the texts of the
 * message screens. Permission answers are injected with Host.answerPermissions, and the main
 * looper is idled wherever a step posts work.
 */
package com.dalmevik.live;

import static com.dalmevik.live.Host.answerPermissions;
import static com.dalmevik.live.Host.decide;
import static com.dalmevik.live.Host.link;
import static com.dalmevik.live.Host.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevik.live.activities.ActivityPermissions;
import com.dalmevik.live.activities.ConnectionLost;
import com.dalmevik.live.activities.NoInterviews;
import com.dalmevik.live.activities.NotAvailable;
import com.dalmevik.live.activities.NotSupported;
import com.dalmevik.live.activities.PreparingRoom;
import com.dalmevik.live.activities.RoomClosed;
import com.dalmevik.live.activities.Setup;
import com.dalmevik.live.call.view.CallByPhoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerSetup {

    @Test
    public void permissionsScreenAsksAgainOpensSetupOrSettingsAndSupport() {
        ActivityController<ActivityPermissions> controller = Robolectric.buildActivity(ActivityPermissions.class).setup();
        ActivityPermissions screen = controller.get();
        // The screen asks for its permissions as soon as it is set up, with request code 1.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Three denials, -1 being PERMISSION_DENIED, send the user to this package's app details
        // settings.
        answerPermissions(screen, -1, -1, -1);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalmevik.live", settings.getDataString());
        // Back from the settings it doesn't ask again, which would open the settings again.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        controller.pause().stop().restart().resume();
        // assertSame shows that no new request was made after the restart.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        screen.findViewById(R.id.contact_support).performClick();
        assertEquals("Support", nextScreen(screen));
        // Back is swallowed here, and the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The settings button disables itself after a click; answering all three with 0,
        // PERMISSION_GRANTED, opens Setup and finishes this screen.
        screen.findViewById(R.id.permission_request_settings).performClick();
        assertFalse(screen.findViewById(R.id.permission_request_settings).isEnabled());
        answerPermissions(screen, 0, 0, 0);
        assertEquals("Setup", nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    /**
     * Decides the conference, then reads and drops the next started activity that Decision left,
     * so it is not mistaken for one that this screen starts.
     */
    private ConnectionLost connectionLost(String conferenceId) {
        decide(link(server, conferenceId));
        nextScreen(app);
        return Robolectric.buildActivity(ConnectionLost.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionLostTriesAgainAndOpensThePhoneListAndSupport() {
        // With conference 2 the join-by-phone button stays gone.
        assertEquals(View.GONE, connectionLost("2").findViewById(R.id.btn_join_phone).getVisibility());

        ConnectionLost screen = connectionLost("1");
        View tryAgain = screen.findViewById(R.id.btn_connection_try_again);
        // A touch down switches the retry button to the pressed drawable and a touch up switches
        // it back; the start of Setup is posted, hence the idle before it is read.
        tryAgain.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.bg_green_down, shadowOf(tryAgain.getBackground()).getCreatedFromResId());
        tryAgain.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.bg_green_up, shadowOf(tryAgain.getBackground()).getCreatedFromResId());
        idle();
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(Setup.class.getName(), setup.getComponent().getClassName());
        // Setup starts in a new, cleared task, so nothing stays beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, setup.getFlags());

        screen.findViewById(R.id.tv_contact_support).performClick();
        assertEquals("Support", nextScreen(screen));

        View joinPhone = screen.findViewById(R.id.btn_join_phone);
        assertEquals(View.VISIBLE, joinPhone.getVisibility());
        joinPhone.performClick();
        idle();
        assertTrue(screen.findViewById(R.id.lv_phone_numbers).isShown());
        // The first back only removes the phone list fragment and keeps the screen; the second
        // back finishes it.
        screen.onBackPressed();
        idle();
        assertNull(screen.findViewById(R.id.lv_phone_numbers));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    private ListView openPhoneList(ConnectionLost screen) {
        screen.findViewById(R.id.btn_join_phone).performClick();
        idle();
        return screen.findViewById(R.id.lv_phone_numbers);
    }

    @Test
    public void phoneListCallsTheConferenceWhenItCan() {
        ConnectionLost screen = connectionLost("1");
        ListView list = openPhoneList(screen);
        // Row 1 holds the US number of conference 1.
        View second = list.getChildAt(1);
        assertEquals("US", ((TextView) second.findViewById(R.id.tv_country_code)).getText().toString());
        assertEquals("+12025550100", ((TextView) second.findViewById(R.id.tv_phone_number)).getText().toString());

        // Without CALL_PHONE the click only asks for that permission.
        second.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The same TelephonyManager is returned for the default data subscription, so the app
        // reads its state; with data still off, the click only shows the not-available toast.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        second.performClick();
        assertEquals(app.getString(R.string.join_phone_not_available), ShadowToast.getTextOfLatestToast());

        shadowOf(telephony).setDataEnabled(true);
        second.performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the number, then a comma pause, then the access code, so the extension is
        // entered after the line connects.
        assertEquals("+12025550100,4829#", call.getData().getSchemeSpecificPart());

        // Cancel removes the phone list fragment.
        screen.findViewById(R.id.btn_phone_cancel).performClick();
        idle();
        assertNull(screen.findViewById(R.id.lv_phone_numbers));
    }

    @Test
    public void phoneListOfTheRoomKeepsItsLookWhenTheScreenIsRebuilt() {
        decide(link(server, "1"));
        ActivityController<ConnectionLost> controller = Robolectric.buildActivity(ConnectionLost.class).setup();
        CallByPhoneFragment fragment = new CallByPhoneFragment();
        // setArguments(true) selects the variant whose cancel button reads as going back, and
        // after recreate the restored fragment must keep that label.
        fragment.setArguments(true);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_phone_fragment_container, fragment, "CallByPhoneFragment").commitNow();
        controller.recreate();
        assertEquals(app.getString(R.string.join_phone_back),
                ((TextView) controller.get().findViewById(R.id.btn_phone_cancel)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletThePhoneListShowsTheAccessCodeAndCallsNothing() {
        // On a sw600dp screen a row click, even with CALL_PHONE granted, shows the tablet header
        // and the access code instead of calling: no activity starts and no toast appears.
        ConnectionLost screen = connectionLost("1");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        openPhoneList(screen).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.join_phone_header_tablet),
                ((TextView) screen.findViewById(R.id.tv_phone_header)).getText().toString());
        assertEquals("4829#", ((TextView) screen.findViewById(R.id.tv_access_code)).getText().toString());
        assertTrue(screen.findViewById(R.id.rl_access_code_container).isShown());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void messageScreensShowTheirMessages() {
        // Each row pairs a message screen with the string it must show.
        Object[][] screens = {
            {Setup.class, R.string.setup_message}, {RoomClosed.class, R.string.room_closed_message},
            {NotAvailable.class, R.string.not_available_message}, {NoInterviews.class, R.string.no_interviews_message},
            {NotSupported.class, R.string.not_supported_message}, {PreparingRoom.class, R.string.preparing_room_message}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            // The message is the first child of the layout set as content view, and it must be
            // visible as well as correct.
            TextView message = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(app.getString((Integer) screen[1]), message.getText().toString());
            assertTrue(message.isShown());
        }
    }
}
