/*
 * Opens the database on create and gives the list a SimpleCursorAdapter that starts with no
 * cursor. onResume loads the favorites query, so words added or removed on the details screen
 * appear on return. A tap passes the row's _id, which the adapter reports as the item id, appended
 * to DictionaryProvider.CONTENT_URI. onDestroy releases the cursor and then the database.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the favorite words. A tap opens the word in DetailsActivity; the button empties the list.
 */
public class FavoritesActivity extends Activity {

    private DatabaseHelper myDbHelper;
    private SimpleCursorAdapter words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_layout);

        myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();

        ListView mListView = (ListView) findViewById(R.id.list);
        String[] columns = new String[]{"suggest_text_1", "suggest_text_2"};
        int[] to = new int[]{R.id.title, R.id.details};
        // With flag 0 the adapter registers no content observer, so the list changes only when
        // changeCursor is given a new query.
        words = new SimpleCursorAdapter(this, R.layout.list_item_with_description, null, columns, to, 0);
        mListView.setAdapter(words);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                Intent details = new Intent(FavoritesActivity.this, DetailsActivity.class);
                details.setData(Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, String.valueOf(id)));
                startActivity(details);
            }
        });

        Button removeAll = (Button) findViewById(R.id.RemoveAllFavorites);
        removeAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                myDbHelper.RemoveAllFavorites();
                // changeCursor closes the previous cursor, so each reload does not leave one open.
                words.changeCursor(myDbHelper.returnFavorites());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        words.changeCursor(myDbHelper.returnFavorites());
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed through changeCursor(null) before the database it came from is
        // closed.
        words.changeCursor(null);
        myDbHelper.close();
        super.onDestroy();
    }
}
