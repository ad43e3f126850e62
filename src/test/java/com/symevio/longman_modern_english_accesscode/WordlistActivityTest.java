/*
 * Exercises the word list screen: its six rows, the filter box and clear button, the keyboard, row
 * taps that swap in a details fragment, flings and the options menu. Each test starts from a
 * freshly set-up activity. Other test classes also use the static helpers settle, headwords and
 * open.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The word list screen, behind the access check. */
@RunWith(RobolectricTestRunner.class)
public class WordlistActivityTest {

    /**
     * Tag under which the details fragment is expected to be added, equal to its class's full
     * name; open looks the fragment up by it.
     */
    static final String DETAILS_TAG = "com.symevio.longman_modern_english_accesscode.DetailsFragment";

    private WordlistActivity activity;
    private ListView list;

    @Before
    public void openWordList() {
        activity = Robolectric.setupActivity(WordlistActivity.class);
        list = (ListView) activity.findViewById(R.id.list);
    }

    /** Lets the filter's own thread and then the main thread finish their work. */
    static void settle() {
        // Filtering runs on a looper other than main, so every looper is idled first. Main is
        // idled again because the filter publishes its results there.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row is built fresh via getView with no reused view, so the result follows the adapter's
     * current data and not what the list has drawn.
     */
    static List<String> headwords(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            words.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return words;
    }

    /** Taps the list row that shows the word and lets the fragment transaction run. */
    static DetailsFragment open(WordlistActivity activity, String word) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The position comes from the current headwords, so a filtered list gives the same word a
        // different position.
        int position = headwords(list).indexOf(word);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Idling runs the fragment transaction the click started, so the tag lookup below can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return (DetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(DETAILS_TAG);
    }

    @Test
    public void listShowsEveryHeadwordWithItsShortText() {
        assertEquals(List.of("apple", "bridge", "candle", "dawn", "day", "echo"), headwords(list));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("a round fruit", ((TextView) row.findViewById(R.id.details)).getText().toString());
    }

    @Test
    public void typingFiltersTheListAndTheClearButtonEmptiesTheBox() {
        EditText filter = (EditText) activity.findViewById(R.id.myFilter);
        View clear = activity.findViewById(R.id.clear_input);
        filter.requestFocus();
        // Focus alone shows the clear button, before any text is typed.
        assertEquals(View.VISIBLE, clear.getVisibility());

        filter.setText("da");
        settle();
        // Of the six headwords only dawn and day contain "da".
        assertEquals(List.of("dawn", "day"), headwords(list));

        clear.performClick();
        settle();
        assertEquals("", filter.getText().toString());
        assertEquals(6, list.getAdapter().getCount());

        // The listener is called directly with hasFocus false, because the button's hiding is
        // under test, not how focus moves.
        filter.getOnFocusChangeListener().onFocusChange(filter, false);
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void doneOnTheKeyboardHidesIt() {
        EditText filter = (EditText) activity.findViewById(R.id.myFilter);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(filter, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // IME_ACTION_DONE goes through the filter's editor listener, which must close the keyboard
        // shown above.
        filter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void tappingAWordReplacesTheEntryAndSlidesTheListAway() {
        Fragment words = activity.getSupportFragmentManager().findFragmentById(R.id.wordlist_fragment);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.findViewById(R.id.myFilter), 0);

        DetailsFragment first = open(activity, "apple");
        // The index argument is the entry id as text: apple, first row, gives "1" and echo, sixth
        // row, gives "6".
        assertEquals("1", first.getArguments().getString("index"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(words.isHidden());
        // The fragment's view must sit directly inside detail_fragment_container.
        assertSame(activity.findViewById(R.id.detail_fragment_container), first.getView().getParent());

        DetailsFragment second = open(activity, "echo");
        assertEquals("6", second.getArguments().getString("index"));
        // A second tap replaces the first fragment rather than stacking it.
        assertFalse(first.isAdded());
    }

    /**
     * Sends down, midway move and up at y 300, 10 ms apart. For example, fling(900, 100) covers
     * 800 pixels leftward in 20 ms. Idling then runs any fragment transaction it triggers.
     */
    private void fling(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flingLeftHidesTheWordListAndFlingRightShowsIt() {
        Fragment words = activity.getSupportFragmentManager().findFragmentById(R.id.wordlist_fragment);
        TextView label = (TextView) activity.findViewById(R.id.GestureEvent);

        fling(900, 100);
        assertTrue(words.isHidden());
        assertTrue(label.getText().toString().startsWith("Swipe Left"));

        fling(100, 900);
        assertFalse(words.isHidden());
        assertTrue(label.getText().toString().startsWith("Swipe Right"));
    }

    @Test
    public void menuOpensFavoritesTogglesTheListAndShowsAbout() {
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.favorites)));
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Fragment words = activity.getSupportFragmentManager().findFragmentById(R.id.wordlist_fragment);
        // Search toggles the word list: the first selection hides it and the second shows it
        // again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(words.isHidden());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(words.isHidden());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        // About must open an alert dialog whose message is the about_us string.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.about_us),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
