/*
 * Builds the database, then opens DetailsActivity with an intent whose data is
 * DictionaryProvider's URI for _id 2, the word bridge. The tests check the page, the options menu
 * and the entry's controls. Tasks run inline and each click idles the main looper, so a click's
 * effects are visible to the next assertion. The page, drawable, database, player and memo helpers
 * come from DetailsFragmentTest.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The entry screen, loaded through DictionaryProvider, with the entry's controls on it. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    private DetailsActivity entry;

    @Before
    public void openEntry() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Created here because the provider opens the database on its first query, and
        // openDataBase opens only an existing file.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .setData(Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, "2"));
        // setup takes the activity through create, start and resume, so the page is loaded before
        // any test runs.
        entry = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private void click(int id) {
        entry.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheProvidersWordAndItsMenuWorks() {
        String page = DetailsFragmentTest.page(entry.getWindow().getDecorView());
        assertTrue(page.contains("bridge"));
        assertTrue(page.contains("A structure that carries a road or path over a river."));
        assertTrue(page.contains("file:///android_res/drawable/ab1072883681780675866c557.jpg"));

        // Home starts WordlistActivity with FLAG_ACTIVITY_CLEAR_TOP. If the word list is already
        // in the back stack, that flag brings it back and closes the screens above it.
        assertTrue(entry.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(entry).getNextStartedActivity();
        assertEquals(WordlistActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The favorites item opens FavoritesActivity. The about item shows an alert dialog, whose
        // message is read from the latest one shown.
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.favorites));
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("This application, along with its contents"));
    }

    @Test
    public void audioFavoritesFontAndMemoWorkHere() {
        // MediaInfo(1000, 0) gives this recording a 1000 ms length and no preparation delay;
        // players collects each MediaPlayer as it is made. Word 2 gets no enabled US button, so
        // play2 stays disabled throughout.
        List<ShadowMediaPlayer> players =
                DetailsFragmentTest.playersOf("http://audio.example/edictaudio4apps/British/uk1002.mp3");
        assertFalse(entry.findViewById(R.id.play2).isEnabled());
        click(R.id.play);
        // After the click and idle, the player has started and play is usable again, while play2
        // stays disabled.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(entry.findViewById(R.id.play).isEnabled());
        assertFalse(entry.findViewById(R.id.play2).isEnabled());
        // Advancing one second reaches the 1000 ms end of the recording, at which the player is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        click(R.id.addToFavorites);
        assertTrue(DetailsFragmentTest.database(entry).CheckFavorites("2"));
        assertEquals(R.drawable.ic_favorites_on, DetailsFragmentTest.drawableOf(entry.findViewById(R.id.addToFavorites)));

        WebView page = (WebView) entry.findViewById(R.id.webView1);
        // The test expects sixty clicks up to end at 64 and sixty clicks down to end at 10 on this
        // screen.
        for (int i = 0; i < 60; i++) {
            click(R.id.fontup);
        }
        assertEquals(64, page.getSettings().getDefaultFontSize());
        for (int i = 0; i < 60; i++) {
            click(R.id.fontdown);
        }
        assertEquals(10, page.getSettings().getDefaultFontSize());

        // The memo dialog opens from the comment button. Saving stores the text under id "2" and
        // turns the comment button's drawable on.
        Dialog memo = DetailsFragmentTest.openMemo(entry.getWindow().getDecorView());
        ((EditText) memo.findViewById(R.id.editTextDialogUserInput)).setText("two banks");
        DetailsFragmentTest.press(memo, R.id.save_memo);
        assertEquals("two banks", DetailsFragmentTest.database(entry).RetrieveMemo("2"));
        assertEquals(R.drawable.ic_comment_on, DetailsFragmentTest.drawableOf(entry.findViewById(R.id.comment)));
    }
}
