/*
 * Drives the screen through its widgets. send types a code, clicks, and idles the main looper, so
 * the toast and onPostExecute have run before any assertion. assertNotRegistered checks that none
 * of the three effects of an accepted code took place: the Registred flag, a started activity, and
 * the screen finishing.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The access-code screen. The activation server is a licence server that is not here, so every
 * code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccesscodeTest {

    private Accesscode screen;

    @Before
    public void openScreen() {
        // Set before any ProgressTask is executed, so doInBackground runs inline on the calling
        // thread instead of a pool, and the whole request ends within send.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        screen = Robolectric.setupActivity(Accesscode.class);
    }

    private void send(String code) {
        ((EditText) screen.findViewById(R.id.editText1)).setText(code);
        screen.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNotRegistered() {
        SharedPreferences prefs = screen.getSharedPreferences("accesscode", Context.MODE_PRIVATE);
        assertFalse("yes".equals(prefs.getString("Registred", null)));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyCodeIsRefusedWithAMessageAndNotSent() {
        // trim leaves nothing, so the empty-code branch runs and no task starts.
        send("  ");
        assertEquals("Please enter your access code", ShadowToast.getTextOfLatestToast());
        assertNotRegistered();
    }

    @Test
    public void typedCodeIsRefusedAndTheScreenStays() {
        // The request yields no usable answer, so retUser is "" and the else branch shows its
        // toast.
        send("ABCD-1234");
        assertEquals("Invalid access code", ShadowToast.getTextOfLatestToast());
        assertNotRegistered();
    }
}
