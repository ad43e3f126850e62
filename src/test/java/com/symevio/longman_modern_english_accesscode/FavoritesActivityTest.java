/*
 * Checks the favorites screen against the dictionary database: one favorite exists before the
 * screen opens, another is added while it runs, then a row tap and the remove-all button are
 * tested. Rows are read through WordlistActivityTest.headwords.
 */
package com.symevio.longman_modern_english_accesscode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The favorites screen, opened from a menu once the word list has built the database. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void listsFavoritesOpensOneAndRemovesAll() throws Exception {
        // The database must exist before the AddToFavorites calls below have anything to write
        // into.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
        DatabaseHelper db = DetailsFragmentTest.database(RuntimeEnvironment.getApplication());
        db.AddToFavorites("3");

        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = controller.get();
        ListView list = (ListView) favorites.findViewById(R.id.list);
        assertEquals(List.of("candle"), WordlistActivityTest.headwords(list));

        db.AddToFavorites("1");
        // The new favorite appears only after this pause-resume cycle, so the screen must reload
        // its rows on resume.
        controller.pause().resume();
        assertEquals(List.of("apple", "candle"), WordlistActivityTest.headwords(list));

        // Position 1 is candle, so the started intent must carry id 3 appended to the provider's
        // content URI.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(favorites).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, "3"), details.getData());

        favorites.findViewById(R.id.RemoveAllFavorites).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Remove-all must clear both the shown list and the stored favorite flags.
        assertEquals(false, db.CheckFavorites("1"));
    }
}
