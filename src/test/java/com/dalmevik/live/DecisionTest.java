package com.dalmevik.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalmevik.live.activities.Decision;
import com.dalmevik.live.activities.NoInterviews;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecisionTest {

    @Test
    public void launcherWithoutLinkOpensNoInterviews() throws Exception {
        Decision decision = Robolectric.buildActivity(Decision.class).setup().get();
        for (int i = 0; i < 100 && shadowOf(decision).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next = shadowOf(decision).getNextStartedActivity();
        assertEquals(NoInterviews.class.getName(), next.getComponent().getClassName());
    }
}
