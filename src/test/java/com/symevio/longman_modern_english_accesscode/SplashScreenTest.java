/*
 * Drives the splash screen through a first launch. With no stored access state, it must write a
 * not-registered entry and hand over to the access-code screen after three seconds, finishing
 * itself. The test checks the timing by advancing the paused main looper in two steps.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start. The README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void runTasksInline() {
        // AsyncTask work runs inline on the calling thread, so background steps the splash starts
        // are done before the assertions read their results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void firstStartRecordsNoAccessCodeAndOpensTheAccessCodeScreenAfterThreeSeconds() {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertTrue(splash.findViewById(R.id.progressBar1) instanceof View);

        // Nothing has started at 2900 ms. The next 100 ms brings the clock to exactly 3000 ms,
        // where the handover must have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SharedPreferences prefs = splash.getSharedPreferences("accesscode", Context.MODE_PRIVATE);
        assertEquals("no", prefs.getString("Registred", null));
        assertEquals("0", prefs.getString("SubID", null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Accesscode.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
