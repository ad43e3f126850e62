/*
 * Opens entries in the word list's DetailsFragment by word and checks the HTML page, the picture
 * resources, the text-to-speech check, the audio buttons and player lifetime, the no-network
 * dialog, favorites, font size and the memo dialog. The static helpers are shared with
 * DetailsActivityTest. Each click idles the main looper and tasks run inline, so assertions see
 * finished work. The ids in the assertions tie words to rows: apple 1, bridge 2, dawn 4, echo 6.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** An entry opened from the word list, its controls and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    private WordlistActivity activity;
    private DetailsFragment entry;

    @Before
    public void openWordList() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.setupActivity(WordlistActivity.class);
    }

    private void open(String word) {
        // Each call replaces entry with the fragment now showing the word, so later view and click
        // calls act on it.
        entry = WordlistActivityTest.open(activity, word);
    }

    private View view(int id) {
        return entry.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String page(View root) {
        // Returns the HTML from the WebView's last loadDataWithBaseURL call, which is how the
        // entry page is delivered.
        return shadowOf((WebView) root.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
    }

    static int drawableOf(View button) {
        // getCreatedFromResId gives the drawable resource a background was made from, so a
        // button's on or off state is read through its picture.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    static DatabaseHelper database(Context context) {
        // Opens another handle on the same file, so the test reads what the screen wrote and can
        // write rows before an entry opens.
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.openDataBase();
        return helper;
    }

    @Test
    public void pageShowsHeadwordDefinitionAndPicture() {
        open("apple");
        String page = page(entry.getView());
        assertTrue(page.contains("apple"));
        assertTrue(page.contains("A round fruit with red or green skin."));
        assertTrue(page.contains("file:///android_res/drawable/a101029924190790249c15061.jpg"));
        // getIdentifier finds the drawable named on the page, which proves the picture the HTML
        // points at exists as a resource.
        assertEquals(R.drawable.a101029924190790249c15061,
                activity.getResources().getIdentifier("a101029924190790249c15061", "drawable", activity.getPackageName()));
    }

    @Test
    public void pictureNamesFollowTheCodeAndAnEntryWithoutCodeHasNoPicture() {
        open("bridge");
        assertTrue(page(entry.getView()).contains("file:///android_res/drawable/ab1072883681780675866c557.jpg"));
        assertEquals(R.drawable.ab1072883681780675866c557,
                activity.getResources().getIdentifier("ab1072883681780675866c557", "drawable", activity.getPackageName()));
        open("candle");
        assertTrue(page(entry.getView()).contains("A stick of wax"));
        // candle has no image code, so its page has no <img> tag at all.
        assertFalse(page(entry.getView()).contains("<img"));
    }

    @Test
    public void wrongKeyOrNonHexDefinitionLeavesJustTheHeadword() {
        // Built by hand for id "1" (apple) with key set to a value other than the fragment's own.
        DetailsFragment wrongKey = new DetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("index", "1");
        wrongKey.setArguments(arguments);
        wrongKey.key = "NOT_THE_KEY";
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_fragment_container, wrongKey).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the definition row the page shows when no definition text can be produced.
        String emptyDefinition = "<tr><td><p align='left' ><font></font></p></td></tr>";
        assertTrue(page(wrongKey.getView()).contains("apple"));
        // With the wrong key the headword still shows, but the definition cell is empty.
        assertTrue(page(wrongKey.getView()).contains(emptyDefinition));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("dictionary.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // dawn's A_Desc becomes text that is not hex, and its page falls back to the same empty
        // definition row.
        db.execSQL("UPDATE wordss SET A_Desc = 'not hex' WHERE _id = 4");
        db.close();
        open("dawn");
        assertTrue(page(entry.getView()).contains("dawn"));
        assertTrue(page(entry.getView()).contains(emptyDefinition));
    }

    @Test
    public void textToSpeechCheckIsAskedAndBothAnswersHandled() {
        open("apple");
        // Opening an entry asks for the text-to-speech data check with startActivityForResult. A
        // PASS result creates a TextToSpeech whose init listener is the activity; a FAIL result
        // starts the install-data action instead.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(activity, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener());

        open("echo");
        check = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Lets the platform MediaPlayer accept the recording at url and collects the players made. */
    static List<ShadowMediaPlayer> playersOf(String url) {
        // Only URLs registered like this can be played by the fake MediaPlayer. Players are added
        // to the list in the order the screen creates them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void audioButtonPlaysTheRecordingWithBothButtonsDisabledMeanwhile() {
        String url = "http://audio.example/British/uk1001.mp3";
        List<ShadowMediaPlayer> players = playersOf(url);
        open("apple");

        view(R.id.play).performClick();
        // Before the main looper runs, both audio buttons are disabled, play shows its clicked
        // picture and the spinner is visible. The queued work then re-enables both buttons and
        // hides the spinner while the recording keeps playing.
        assertFalse(view(R.id.play).isEnabled());
        assertFalse(view(R.id.play2).isEnabled());
        assertEquals(R.drawable.ukaudioclicked, drawableOf(view(R.id.play)));
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.play).isEnabled());
        assertTrue(view(R.id.play2).isEnabled());
        assertEquals(R.drawable.ukaudionormal, drawableOf(view(R.id.play)));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());

        // The player is released when the recording ends, or at once when it cannot be played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Only apple's British URL was registered, so the player made for play2 cannot play.
        click(R.id.play2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void audioButtonsFollowTheEntrysRecordings() {
        // apple has both recordings, candle only the US one, dawn none, and bridge only the
        // British one. A button without a recording is disabled and shows disabledbutton, and
        // playing a recording does not enable a button that has none.
        open("apple");
        assertTrue(view(R.id.play).isEnabled());
        assertTrue(view(R.id.play2).isEnabled());
        open("candle");
        assertFalse(view(R.id.play).isEnabled());
        assertTrue(view(R.id.play2).isEnabled());
        assertEquals(R.drawable.disabledbutton, drawableOf(view(R.id.play)));
        open("dawn");
        assertFalse(view(R.id.play).isEnabled());
        assertFalse(view(R.id.play2).isEnabled());
        open("bridge");
        assertTrue(view(R.id.play).isEnabled());
        assertFalse(view(R.id.play2).isEnabled());
        click(R.id.play);
        assertTrue(view(R.id.play).isEnabled());
        assertFalse(view(R.id.play2).isEnabled());
        assertEquals(R.drawable.disabledbutton, drawableOf(view(R.id.play2)));
    }

    @Test
    public void withoutNetworkAnAudioButtonOffersTheNetworkSettings() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a click on an audio button shows the "No internet connection"
        // dialog instead of playing, and leaves the button enabled.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("apple");
        click(R.id.play2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        assertTrue(view(R.id.play2).isEnabled());

        // The dialog's positive button opens the wireless settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void favoritesButtonTogglesTheWordBothWays() {
        open("apple");
        assertEquals(R.drawable.ic_favorites_off, drawableOf(view(R.id.addToFavorites)));
        // The first click adds id 1 to Favorites and shows the on picture.
        click(R.id.addToFavorites);
        assertTrue(database(activity).CheckFavorites("1"));
        assertEquals(R.drawable.ic_favorites_on, drawableOf(view(R.id.addToFavorites)));

        open("echo");
        // Reopening apple after echo reads the state back from the database, so the button starts
        // on, and a second click removes the word.
        open("apple");
        assertEquals(R.drawable.ic_favorites_on, drawableOf(view(R.id.addToFavorites)));
        click(R.id.addToFavorites);
        assertFalse(database(activity).CheckFavorites("1"));
        assertEquals(R.drawable.ic_favorites_off, drawableOf(view(R.id.addToFavorites)));
    }

    @Test
    public void fontSizeMovesOneStepAndStopsAtItsBounds() {
        open("apple");
        WebView page = (WebView) view(R.id.webView1);
        // The starting size is whatever the page sets; each click moves it by one.
        int start = page.getSettings().getDefaultFontSize();
        click(R.id.fontup);
        assertEquals(start + 1, page.getSettings().getDefaultFontSize());
        click(R.id.fontdown);
        assertEquals(start, page.getSettings().getDefaultFontSize());

        for (int i = 0; i < 40; i++) {
            click(R.id.fontup);
        }
        // The test expects the fragment's size to stop at 34 going up and at 14 going down, both
        // within 40 clicks of the start.
        assertEquals(34, page.getSettings().getDefaultFontSize());
        for (int i = 0; i < 40; i++) {
            click(R.id.fontdown);
        }
        assertEquals(14, page.getSettings().getDefaultFontSize());
    }

    /** Opens the memo dialog of the entry shown by root and returns it. */
    static Dialog openMemo(View root) {
        root.findViewById(R.id.comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog shown, which is the memo dialog the comment button has just
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memoIsSavedClearedAfterYesAndCancelled() {
        open("apple");
        Dialog memo = openMemo(entry.getView());
        ((EditText) memo.findViewById(R.id.editTextDialogUserInput)).setText("seen in the market");
        // Saving closes the dialog, stores the text under apple's id 1 and turns the comment
        // button on.
        press(memo, R.id.save_memo);
        assertFalse(memo.isShowing());
        assertEquals("seen in the market", database(activity).RetrieveMemo("1"));
        assertEquals(R.drawable.ic_comment_on, drawableOf(view(R.id.comment)));

        memo = openMemo(entry.getView());
        // Reopening the dialog fills the field with the saved memo; cancel then closes it without
        // changing anything.
        assertEquals("seen in the market",
                ((EditText) memo.findViewById(R.id.editTextDialogUserInput)).getText().toString());
        press(memo, R.id.cancel_memo);
        assertFalse(memo.isShowing());

        memo = openMemo(entry.getView());
        // Clear asks for confirmation. Its positive button deletes the memo and closes the memo
        // dialog, so RetrieveMemo returns "" and the comment button turns off.
        press(memo, R.id.clear_memo);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(memo.isShowing());
        assertEquals("", database(activity).RetrieveMemo("1"));
        assertEquals(R.drawable.ic_comment_off, drawableOf(view(R.id.comment)));
    }

    @Test
    public void savingAnEmptyMemoDeletesIt() {
        // The memo is written straight to echo's id 6 before the entry opens, so the comment
        // button starts on.
        database(activity).SendMemo("6", "loud");
        open("echo");
        assertEquals(R.drawable.ic_comment_on, drawableOf(view(R.id.comment)));
        Dialog memo = openMemo(entry.getView());
        ((EditText) memo.findViewById(R.id.editTextDialogUserInput)).setText("");
        press(memo, R.id.save_memo);
        // RetrieveMemo gives "" both for a missing row and for an empty memo, so this checks that
        // no memo text remains for id 6.
        assertEquals("", database(activity).RetrieveMemo("6"));
        assertEquals(R.drawable.ic_comment_off, drawableOf(view(R.id.comment)));
    }
}
