/*
 * Hosts a searchable word list backed by DatabaseHelper, with a list fragment that slides in and
 * out and a details area filled when a row is clicked. onCreate builds the views, locks small
 * screens to portrait and makes sure the database exists. FetchAllData then binds a cursor adapter
 * whose filter queries the database as the user types. Clicking a row replaces the DetailsFragment
 * with one for that row id, hiding the list in portrait. Horizontal flings and the search menu
 * item show or hide the list fragment. The last clicked position is saved with the instance state
 * and used to reposition the list after filtering.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;

public class WordlistActivity extends FragmentActivity implements TextToSpeech.OnInitListener {

    public String search_keyword = "";
    static String F_Keyword_value = "";
    private Button clear_input_button;
    private EditText myFilter;
    private SimpleCursorAdapter words;
    public ListView mListView;
    private Uri data;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private ImageView HomeBackground;
    private Fragment words_list;
    private Context context;
    private DetailsFragment viewer;
    /**
     * Restored from "position2" and used as the list selection after every filter change; 0 until
     * a state is restored.
     */
    private int received_position;
    /**
     * Position of the last clicked row, saved under "position2".
     */
    private int sent_position;
    /**
     * Id of the last clicked row as text, passed to DetailsFragment under "index".
     */
    private String row_id = "0";
    private int last_position;
    /**
     * Captured in onCreate and not updated by onConfigurationChanged; decides whether a click or a
     * left swipe hides the list.
     */
    int orientation;
    private ProgressDialog pd;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordlist_fragment_layout);
        HomeBackground = (ImageView) findViewById(R.id.home_background);
        myFilter = (EditText) findViewById(R.id.myFilter);
        mListView = (ListView) findViewById(R.id.list);
        myFilter.setOnEditorActionListener(new DoneOnEditorActionListener());
        gestureEvent = (TextView) findViewById(R.id.GestureEvent);
        // Field initializers run before onCreate, so simpleOnGestureListener already exists when
        // the detector is built here.
        gestureDetector = new GestureDetector(getApplicationContext(),
                simpleOnGestureListener);
        orientation = getResources().getConfiguration().orientation;

        context = getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        // The list fragment from the layout, which flings, row clicks and setDefaultOrientation
        // show or hide.
        words_list = fragmentManager.findFragmentById(R.id.wordlist_fragment);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int _width = dm.widthPixels;
        int _height = dm.heightPixels;
        int _dens = dm.densityDpi;
        // Example: 1080x1920 pixels at 480 dpi gives 2.25 by 4.0 inches and a diagonal of
        // sqrt(21.06), about 4.59, which is under 7, so the activity is locked to portrait.
        double wi = (double) _width / (double) _dens;
        double hi = (double) _height / (double) _dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches < 7.0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Sets ViewConfiguration's private permanent-menu-key flag to false through
            // reflection; if the field is missing or not accessible, the exception is swallowed
            // and nothing changes.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        //Create database object
        final DatabaseHelper myDbHelper = new DatabaseHelper(this);
        try {
            // The database must be created before FetchAllData opens it; an IOException stops the
            // activity with an Error. FetchAllData builds its own helper, so this one is used only
            // for creation.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {

            throw new Error("Unable to create database");
        }

        FetchAllData();
        //Clear text in filtering box when input is clicked
        clear_input_button = (Button) findViewById(R.id.clear_input);
        clear_input_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which refilters with "".
                myFilter.setText("");
            }
        });
        //Show the clear button only while the filtering box is focused
        myFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    clear_input_button.setVisibility(View.VISIBLE);
                } else {
                    clear_input_button.setVisibility(View.INVISIBLE);
                }
            }
        });
        //Filter the list of words when text in filtering box changes
        myFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Filtering goes through the FilterQueryProvider set in FetchAllData and runs
                    // asynchronously. The selection below is applied at once to the list as it
                    // stands, moving to received_position.
                    words.getFilter().filter(s.toString());
                } catch (Exception dbe) {
                    // Any failure is shown as a long toast carrying the exception text.
                    Toast.makeText(getApplicationContext(), dbe.toString(), Toast.LENGTH_LONG).show();
                }
                mListView.setSelection(received_position);
            }
        });
    }

    TextView gestureEvent;

    public boolean onTouchEvent(MotionEvent event) {
        // Receives only the touches that no child view consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first so the list and buttons still get every event; the value returned is
        // only the detector's result.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    GestureDetector gestureDetector;

    GestureDetector.SimpleOnGestureListener simpleOnGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Built for gestureEvent: the first line names the horizontal swipe, the second the
            // vertical one, each left blank when the movement stays under the threshold.
            String swipe = "";
            // Threshold is the distance in pixels between the down and up points, not the
            // velocity. Example: down at x 800 and up at x 200 gives 600 > 500, a left swipe.
            float sensitivity = 500;

            // A transaction is begun on every fling but committed only for a left swipe in
            // portrait or for any right swipe.
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left);
            if ((e1.getX() - e2.getX()) > sensitivity) {
                swipe += "Swipe Left\n";
                // A left swipe hides the list only in portrait; in landscape the list stays.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fragmentTransaction.hide(words_list);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else if ((e2.getX() - e1.getX()) > sensitivity) {
                swipe += "Swipe Right\n";
                fragmentTransaction.show(words_list);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                swipe += "\n";
            }

            if ((e1.getY() - e2.getY()) > sensitivity) {
                swipe += "Swipe Up\n";
            } else if ((e2.getY() - e1.getY()) > sensitivity) {
                swipe += "Swipe Down\n";
            } else {
                swipe += "\n";
            }

            gestureEvent.setText(swipe);

            // SimpleOnGestureListener returns false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    };

    /**
     * Normalises the current size to the device's natural orientation. Rotations 90 and 270 swap x
     * and y. Example: a phone reporting 1920x1080 at ROTATION_90 gives width 1080 and height 1920,
     * a portrait-natural device.
     */
    private void setDefaultOrientation() {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height = 0;
        int width = 0;

        Point screenSize = new Point();
        display.getSize(screenSize);
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                width = screenSize.x;
                height = screenSize.y;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                width = screenSize.y;
                height = screenSize.x;
                break;
            default:
                break;
        }
        // A landscape-natural device at 0 or 180, or a portrait-natural device at 90 or 270, is
        // currently landscape and gets the landscape background. The other cases are portrait:
        // they hide the list and use the portrait background.
        if (width > height) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                HomeBackground.setBackgroundResource(R.drawable.home_bg_landscape);
            } else {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left);
                fragmentTransaction.hide(words_list);
                fragmentTransaction.commitAllowingStateLoss();
                HomeBackground.setBackgroundResource(R.drawable.home_bg_portrait);
            }
        } else {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                HomeBackground.setBackgroundResource(R.drawable.home_bg_landscape);
            } else {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left);
                fragmentTransaction.hide(words_list);
                fragmentTransaction.commitAllowingStateLoss();
                HomeBackground.setBackgroundResource(R.drawable.home_bg_portrait);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Opens the database and binds every row of "wordss" to the list. Later searches replace this
     * cursor through the filter provider.
     */
    private void FetchAllData() {

        final DatabaseHelper myDbHelper = new DatabaseHelper(this);
        myDbHelper.openDataBase();
        //Generate ListView from simple columns

        Cursor objCursor = myDbHelper.returnAll("wordss");
        // suggest_text_1 fills the title view and suggest_text_2 the details view of each row.
        String[] columns = new String[]{"suggest_text_1", "suggest_text_2"};
        int[] to = new int[]{R.id.title, R.id.details};

        words = new SimpleCursorAdapter(this, R.layout.list_item_with_description, objCursor, columns, to, 0);
        mListView.setAdapter(words);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        words.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // Each filter string becomes a fetchWordsByKeyword query, and the adapter switches
                // to the cursor it returns.
                return myDbHelper.fetchWordsByKeyword(constraint.toString());
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {

                // Saved as "position2" by onSaveInstanceState.
                sent_position = position;

                data = Uri.withAppendedPath(DictionaryProvider.CONTENT_URI, String.valueOf(id));
                row_id = String.valueOf(id);

                // The tag finds the details fragment from the previous click. Removing it in the
                // same transaction keeps only one fragment in the container.
                Fragment prevFrag = fragmentManager.findFragmentByTag("com.symevio.longman_modern_english_accesscode.DetailsFragment");
                fragmentTransaction = fragmentManager.beginTransaction();

                if (prevFrag != null) {
                    fragmentTransaction.remove(prevFrag);
                }

                DetailsFragment fragment = new DetailsFragment();
                Bundle b = new Bundle();
                b.putString("index", row_id);
                fragment.setArguments(b);
                fragmentTransaction.add(R.id.detail_fragment_container, fragment, "com.symevio.longman_modern_english_accesscode.DetailsFragment");

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The animations set here apply to the hide that follows, not to the add
                    // above.
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left);
                    fragmentTransaction.hide(words_list);
                }

                // Each click records a back stack entry for this transaction.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
                InputMethodManager inputManager = (InputMethodManager) WordlistActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that the filter box may have opened.
                inputManager.hideSoftInputFromWindow(mListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // With single choice mode, this marks only the clicked row as checked.
                mListView.setItemChecked(position, true);


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.actionbar_layout, menu);
        return true;
    }

    /**
     * Returns true for the three handled items; any other id returns false so the system can
     * handle it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean menu_clicked = false;
        switch (item.getItemId()) {

            case R.id.favorites:
                Intent favorite = new Intent(this, FavoritesActivity.class);
                startActivity(favorite);
                menu_clicked = true;

                break;

            case R.id.search:
                // This local lookup finds the same fragment again and hides the field of the same
                // name.
                Fragment words_list = getSupportFragmentManager().findFragmentById(R.id.wordlist_fragment);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left);
                // Toggles the list: hidden becomes shown and shown becomes hidden.
                if (words_list.isHidden()) {
                    ft.show(words_list);
                } else {
                    ft.hide(words_list);
                }
                ft.commitAllowingStateLoss();
                menu_clicked = true;
                break;
            case R.id.about:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("About us");
                alert.setMessage(R.string.about_us).setIcon(R.drawable.ic_launcher).setNeutralButton("Close", null).show();
                menu_clicked = true;
                break;
        }

        return menu_clicked;
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt gives 0 when "position2" was never saved.
        received_position = savedInstanceState.getInt("position2");
    }

    protected void onSaveInstanceState(Bundle outState) {

        // A constant key and value are stored alongside the position; nothing here reads them
        // back.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        outState.putInt("position2", sent_position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInit(int status) {

    }

    @Override
    public void onBackPressed() {
        // Clears the keep-screen-on flag, finishes the activity and then ends the process with
        // System.exit.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
        System.exit(0);
        super.onBackPressed();
    }
}
