/*
 * Robolectric tests of which screen SplashActivity opens next: without a prior PrefManager.setUid
 * call it starts OnboardingActivity only after a delay, and after setUid(7L) it starts
 * MainActivity without any looper time passing.
 */
package solroro.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import solroro.sg.activities.MainActivity;
import solroro.sg.activities.OnboardingActivity;
import solroro.sg.activities.SplashActivity;
import solroro.sg.utils.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutSplashLeadsToOnboardingAfterItsDelay() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started after 1000 ms of main-looper time, so the delay is longer than that.
        // The next 200 ms brings the total to 1200 ms, which must be enough, so the delay is at
        // most 1200 ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInOpensMainActivityAtOnce() {
        // The uid is set before setupActivity so the splash can read it as the activity is
        // created. No looper idling follows, so the MainActivity intent must already be queued
        // when setupActivity returns.
        PrefManager.setUid(7L);
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
