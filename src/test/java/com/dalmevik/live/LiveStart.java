package com.dalmevik.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevik.live.stubs.LiveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a user would, on the stand-in server with stubs/conferences.json: opens the
 * invitation link of a conference and prints the screen the app reached and the texts on it.
 * mvn -B -q test -Dtest=LiveStart -Dconference=1001
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStart {

    @Test
    public void start() throws Exception {
        LiveServer server = Host.start("stubs/conferences.json");
        // The conference system property picks the id, and 1001 is used when it is absent.
        String conferenceId = System.getProperty("conference", "1001");
        Intent link = Host.link(server, conferenceId);
        System.out.println("Link: " + link.getDataString());
        Activity screen = Host.decide(link);
        // Only one hop is followed: the screen Decision starts is built with its intent and its
        // tasks are run, but screens that it starts in turn are not opened.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            Host.runTasks();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each shown TextView, buttons included, with its
     * hint in brackets when it has no text; isShown also skips views whose ancestors are hidden.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
