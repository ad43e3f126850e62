/*
 * Shows one dictionary entry picked through the intent's content URI. It reads the entry's
 * encrypted definition, decrypts it and renders it as HTML in a WebView, adding an optional image
 * sized by the screen's diagonal. The same screen toggles the entry as a favorite, edits a
 * per-entry memo in a rotation-locked dialog, changes the font size and streams British or
 * American pronunciation through ProgressTask. details_Index_String keys every DatabaseHelper
 * call, while pressed_button and audio_availability carry state from the click handlers into
 * ProgressTask. The helper is opened in onCreate and closed at its end, so each later handler
 * reopens and closes it around its own calls.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.security.spec.KeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DetailsActivity extends FragmentActivity implements
		TextToSpeech.OnInitListener {

	/**
	 * _ID of the displayed entry, read once in onCreate; favorites, memo, image and audio lookups
	 * all use it as their key.
	 */
	public String details_Index_String;
	private DatabaseHelper myDbHelper;
	private WebView webView;
	/**
	 * Working font size for the WebView. onCreate replaces this initial value with the WebView's
	 * own default before any font button can act on it.
	 */
	private int fontSize = FONT_SIZE_DEFAULT;
	/**
	 * Upper and lower bounds that fontSizePlus and fontSizeMinus stop at.
	 */
	private static final int FONT_SIZE_MAX = 64;
	private static final int FONT_SIZE_MIN = 10;
	private static final int FONT_SIZE_DEFAULT = 100;
	private static final String TAG = "DefinitionActivity";
	private Button Add_To_Favorites;
	private TextToSpeech tts;
	/**
	 * Which pronunciation the last accepted click asked for: 1 for British, 0 for American. It is
	 * set just before ProgressTask runs, which reads it in all three of its steps.
	 */
	int pressed_button = 0;
	static final String clicked_item_id = "";
	private Button speakButton;
	String british_audio_value;
	public ImageView mImage;
	private String about_us;
	private Button play_british_audio;
	private Button play_american_audio;
	private ProgressBar bar;
	String american_audio_value;
	/**
	 * One of four states set in onCreate from which audio codes exist; ProgressTask's
	 * onPostExecute uses it to restore both buttons after a request.
	 */
	int audio_availability = 0;
	private Button memo;
	private Dialog memoDialog;
	/**
	 * Passed to decipher as the password and as the source of the salt for key derivation.
	 */
	String key = "YOUR_DECRYPTION_KEY";
	/**
	 * Digit table indexed by a 4-bit nibble in toHex, so index 10 gives 'A'.
	 */
	private static final String HEX = "0123456789ABCDEF";
	private static final String ALGORITHM = "AES";
	/**
	 * Decrypted definition inserted into the page; it stays "" when decipher throws, leaving an
	 * empty definition row.
	 */
	String details_v = "";
	private EditText editText;
	/**
	 * Request code for the text-to-speech data check; onActivityResult only reacts to results
	 * carrying it.
	 */
	private int MY_DATA_CHECK_CODE = 0;

	/**
	 * Builds the whole screen in one pass. It wires the audio buttons, opens the database and
	 * wires the other buttons, then queries the entry, starts the TTS check, picks the layout by
	 * screen size, renders the page and sets the favorite and memo icons. Finally it closes the
	 * cursor and the helper. If the URI query gives no cursor, the activity finishes before any of
	 * the entry-dependent setup runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_layout);

		// The ProgressBar is shown only while ProgressTask is fetching and preparing a recording.
		play_british_audio = (Button) findViewById(R.id.play);
		play_american_audio = (Button) findViewById(R.id.play2);
		bar = (ProgressBar) findViewById(R.id.progressBar);

		// American pronunciation. Playback is only attempted when a network is connected or
		// connecting. Otherwise a dialog offers the system wireless settings or Cancel, and audio
		// state is left untouched.
		play_american_audio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// pressed_button must be written before execute() because ProgressTask reads it in
				// onPreExecute, doInBackground and onPostExecute.
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					pressed_button = 0;
					new ProgressTask().execute();
				} else {
					// One listener serves both dialog buttons, told apart by the which value.
					// Positive opens the wireless settings screen and negative only dismisses.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					};
					AlertDialog.Builder nointernet = new AlertDialog.Builder(
							DetailsActivity.this);
					nointernet.setTitle("No internet connection");
					nointernet
							.setMessage("Please make sure you're connected to the internet");
					nointernet.setPositiveButton("Network Settings",
							dialogClickListener);
					nointernet.setNegativeButton("Cancel", dialogClickListener);
					AlertDialog internet_alert = nointernet.create();
					internet_alert.show();
				}
			}
		});
		// Same as the American handler except that it sets pressed_button to 1, so ProgressTask
		// uses the British code and folder.
		play_british_audio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					pressed_button = 1;
					new ProgressTask().execute();
				} else {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								dialog.dismiss();
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
							}
						}
					};
					AlertDialog.Builder nointernet = new AlertDialog.Builder(
							DetailsActivity.this);
					nointernet.setTitle("No internet connection");
					nointernet
							.setMessage("Please make sure you're connected to the internet");
					nointernet.setPositiveButton("Network Settings",
							dialogClickListener);
					nointernet.setNegativeButton("Cancel", dialogClickListener);
					AlertDialog internet_alert = nointernet.create();
					internet_alert.show();
				}
			}
		});
		// Opened here and kept open until the end of onCreate, because every lookup below,
		// including checkMemoButtonStatus, runs against it.
		myDbHelper = new DatabaseHelper(this);
		myDbHelper.openDataBase();
		mImage = (ImageView) findViewById(R.id.image_frame);
		// Must run before checkMemoButtonStatus near the end of onCreate, because it assigns the
		// memo button that method changes.
		buttons();
		// Text shown by the About menu item in onOptionsItemSelected.
		about_us = "This application, along with its contents, is the property of Sample Dictionary Press. "
				+ "Redistribution or reproduction of the application and its content under any form is strictly prohibited without the prior written approval of the copyright holder.\n\n"
				+ "\ufffd<i>Sample Dictionary Press ";
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which returns to
		// WordlistActivity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// get the intent
		Uri uri = getIntent().getData();

		// Calling loadInBackground directly runs the query synchronously on the UI thread instead
		// of through a loader callback. Its row carries SearchManager suggestion columns.
		CursorLoader cursorLoader = new CursorLoader(getApplicationContext(),
				uri, null, null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor == null) {
			finish();
		} else {
			// Only the first row of the result is used.
			cursor.moveToFirst();

			// Column 1 of the suggestion is the headword shown as the page heading;
			// getColumnIndexOrThrow throws if the column is missing.
			int wIndex = cursor
					.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
			int details_Index_int = cursor
					.getColumnIndexOrThrow(BaseColumns._ID);
			details_Index_String = cursor.getString(cursor
					.getColumnIndex(BaseColumns._ID));
			// Fetches the entry's row from the wordss table by the same id. A_Desc holds the
			// definition as hex-encoded ciphertext, which decipher turns back into text below.
			Cursor cursor2 = myDbHelper.returnAllRows(
					cursor.getString(details_Index_int), "wordss");
			cursor2.moveToFirst();
			String enciphered_details = cursor2.getString(cursor2
					.getColumnIndex("A_Desc"));
			cursor2.close();

			// here we are creating an intent and give it the specific action
			Intent checkIntent = new Intent();
			// The check's result comes back through onActivityResult with MY_DATA_CHECK_CODE,
			// where the TTS engine is created or its data install is started.
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

			// then we start the activity with result for the intent, and returns
			// back the result
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

			// checking if the screen is smaller than 7 inches
			DisplayMetrics dm = new DisplayMetrics();
			// The diagonal in inches comes from pixels over dots per inch on each side. For
			// example 720 by 1280 pixels at 320 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 +
			// 16) is about 4.59.
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The absolute width of the available display size in pixels.
			int _width = dm.widthPixels;
			// The absolute height of the available display size in pixels.
			int _height = dm.heightPixels;
			int _dens = dm.densityDpi;

			double wi = (double) _width / (double) _dens;
			double hi = (double) _height / (double) _dens;
			double x = Math.pow(wi, 2);
			double y = Math.pow(hi, 2);
			double screenDiagonal = Math.sqrt(x + y);

			// Below 7 inches the entry image is drawn at 80% of the page width; the else branch
			// further down repeats the same steps with the image at 40%.
			if (screenDiagonal < 7) {
				String value = myDbHelper.retrievehashcode(details_Index_String); // retrieve
																					// image
																					// key
																					// value
				british_audio_value = myDbHelper
						.retrieveaudiohashcode(details_Index_String);
				american_audio_value = myDbHelper
						.retrieveamericanaudiohashcode(details_Index_String);
				// audio_availability records which recordings exist so ProgressTask can restore the
				// buttons afterwards. 0 means both exist, 1 British only, 2 American only, 3
				// neither. A null value keeps its button disabled, so no URL is built from it.
				if (british_audio_value != null && american_audio_value != null) {
					play_american_audio.setEnabled(true);
					play_british_audio.setEnabled(true);
					play_american_audio
							.setBackgroundResource(R.drawable.usaudionormal);
					play_british_audio
							.setBackgroundResource(R.drawable.ukaudionormal);
					audio_availability = 0;
				} else if (british_audio_value != null) {
					play_american_audio.setEnabled(false);
					play_british_audio.setEnabled(true);
					play_american_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					play_british_audio
							.setBackgroundResource(R.drawable.ukaudionormal);
					audio_availability = 1;
				} else if (american_audio_value != null) {
					play_american_audio.setEnabled(true);
					play_british_audio.setEnabled(false);
					play_american_audio
							.setBackgroundResource(R.drawable.usaudionormal);
					play_british_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					audio_availability = 2;
				} else {
					play_american_audio.setEnabled(false);
					play_british_audio.setEnabled(false);
					play_american_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					play_british_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					audio_availability = 3;
				}
				if (value != null) { // if there are images
					// The image name comes from the stored code with '-' turned into 'b' and '_'
					// into 'c', prefixed with 'a', and then with "aa" collapsed to "a". For
					// example "a1-2" becomes "a1b2", then "aa1b2", then "a1b2".
					String image_name = ("a" + value.replace("-", "b")
							.replace("_", "c")).replace("aa", "a");
					british_audio_value = myDbHelper
							.retrieveaudiohashcode(details_Index_String);
					webView = (WebView) findViewById(R.id.webView1);
					// Starting the font buttons from the WebView's current default means the first
					// press moves one step from what is shown, for example 16 to 17.
					fontSize = webView.getSettings().getDefaultFontSize();
					webView.requestDisallowInterceptTouchEvent(true);
					// Any decryption failure is swallowed here, so the page still loads with
					// details_v left as "".
					try {
						details_v = decipher(key, enciphered_details);
					} catch (Exception e) {
					}
					// The headword and the decrypted definition are concatenated into the markup
					// unescaped, so any HTML inside the definition is rendered as markup. The
					// image is loaded by file URL from the app's drawable resources under the
					// built name with a .jpg extension.
					String yourHtml = "<html> <head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
							+ "<style type=\"text/css\">@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
							+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
							+ ".Sec{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
							+ ".Prim{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
							+ ".Def_en{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
							+ ".Def_ar{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
							+ ".smaller{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}</style>"
							+ "<body><table width = '100%' ><tr><td>"
							+ "<h1><p align='left' ><font>"
							+ cursor.getString(wIndex)
							+ "</font></p></h1></td></tr>"
							+ "<tr><td><p align='left' ><font>"
							+ details_v
							+ "</font></p></td></tr>"
							+ "<tr><td align='center'><br><img src='file:///android_res/drawable/"
							+ image_name + ".jpg' width='80%' /></td></tr>"
							+ "</table></body></html>";

					webView.loadDataWithBaseURL(null, yourHtml, "text/html",
							"UTF-8", null);
				} else {

					webView = (WebView) findViewById(R.id.webView1);
					fontSize = webView.getSettings().getDefaultFontSize();
					british_audio_value = myDbHelper
							.retrieveaudiohashcode(details_Index_String);
					webView.requestDisallowInterceptTouchEvent(true);
					try {
						details_v = decipher(key, enciphered_details);
					} catch (Exception e) {
					}
					String yourHtml = "<html> <head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
							+ "<style type=\"text/css\">@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
							+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
							+ ".Sec{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
							+ ".Prim{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
							+ ".Def_en{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
							+ ".Def_ar{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
							+ ".smaller{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}</style>"
							+ "<body><table width = '100%' ><tr><td>"
							+ "<h1><p align='left' ><font>"
							+ cursor.getString(wIndex)
							+ "</font></p></h1></td></tr>"
							+ "<tr><td><p align='left' ><font>"
							+ details_v
							+ "</font></p></td></tr>"
							+ "</table></body></html>";

					webView.loadDataWithBaseURL(null, yourHtml, "text/html",
							"UTF-8", null);

				}
			} else {
				// Large-screen branch. The audio-button logic matches the small-screen branch, and
				// the only layout difference is the 40% image width.
				String value = myDbHelper.retrievehashcode(details_Index_String); // retrieve
				// image
				// key
				// value
				british_audio_value = myDbHelper
						.retrieveaudiohashcode(details_Index_String);
				american_audio_value = myDbHelper
						.retrieveamericanaudiohashcode(details_Index_String);
				if (british_audio_value != null && american_audio_value != null) {
					play_american_audio.setEnabled(true);
					play_british_audio.setEnabled(true);
					play_american_audio
							.setBackgroundResource(R.drawable.usaudionormal);
					play_british_audio
							.setBackgroundResource(R.drawable.ukaudionormal);
					audio_availability = 0;
				} else if (british_audio_value != null) {
					play_american_audio.setEnabled(false);
					play_british_audio.setEnabled(true);
					play_american_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					play_british_audio
							.setBackgroundResource(R.drawable.ukaudionormal);
					audio_availability = 1;
				} else if (american_audio_value != null) {
					play_american_audio.setEnabled(true);
					play_british_audio.setEnabled(false);
					play_american_audio
							.setBackgroundResource(R.drawable.usaudionormal);
					play_british_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					audio_availability = 2;
				} else {
					play_american_audio.setEnabled(false);
					play_british_audio.setEnabled(false);
					play_american_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					play_british_audio
							.setBackgroundResource(R.drawable.disabledbutton);
					audio_availability = 3;
				}
				if (value != null) { // if there are images
					String image_name = ("a" + value.replace("-", "b")
							.replace("_", "c")).replace("aa", "a");
					british_audio_value = myDbHelper
							.retrieveaudiohashcode(details_Index_String);
					webView = (WebView) findViewById(R.id.webView1);
					fontSize = webView.getSettings().getDefaultFontSize();
					webView.requestDisallowInterceptTouchEvent(true);
					try {
						details_v = decipher(key, enciphered_details);
					} catch (Exception e) {
					}
					String yourHtml = "<html> <head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
							+ "<style type=\"text/css\">@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
							+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
							+ ".Sec{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
							+ ".Prim{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
							+ ".Def_en{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
							+ ".Def_ar{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
							+ ".smaller{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}</style>"
							+ "<body><table width = '100%' ><tr><td>"
							+ "<h1><p align='left' ><font>"
							+ cursor.getString(wIndex)
							+ "</font></p></h1></td></tr>"
							+ "<tr><td><p align='left' ><font>"
							+ details_v
							+ "</font></p></td></tr>"
							+ "<tr><td align='center'><br><img src='file:///android_res/drawable/"
							+ image_name + ".jpg' width='40%' /></td></tr>"
							+ "</table></body></html>";

					webView.loadDataWithBaseURL(null, yourHtml, "text/html",
							"UTF-8", null);
				} else {

					webView = (WebView) findViewById(R.id.webView1);
					fontSize = webView.getSettings().getDefaultFontSize();
					british_audio_value = myDbHelper
							.retrieveaudiohashcode(details_Index_String);
					webView.requestDisallowInterceptTouchEvent(true);
					try {
						details_v = decipher(key, enciphered_details);
					} catch (Exception e) {
					}
					String yourHtml = "<html> <head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
							+ "<style type=\"text/css\">@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
							+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
							+ ".Sec{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
							+ ".Prim{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
							+ ".Def_en{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
							+ ".Def_ar{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
							+ ".smaller{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}</style>"
							+ "<body><table width = '100%' ><tr><td>"
							+ "<h1><p align='left' ><font>"
							+ cursor.getString(wIndex)
							+ "</font></p></h1></td></tr>"
							+ "<tr><td><p align='left' ><font>"
							+ details_v
							+ "</font></p></td></tr>"
							+ "</table></body></html>";

					webView.loadDataWithBaseURL(null, yourHtml, "text/html",
							"UTF-8", null);

				}

			}

			// Favorites button
			Add_To_Favorites = (Button) findViewById(R.id.addToFavorites);

			// The favorite icon reflects whether the entry is already in favorites; the click
			// handler in buttons() toggles both the row and the icon afterwards.
			if (myDbHelper.CheckFavorites(details_Index_String))
				Add_To_Favorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_favorites_on));
			else
				Add_To_Favorites.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ic_favorites_off));

			// Called while the helper is still open, because it reads the memo through myDbHelper.
			checkMemoButtonStatus();

			// Closed only after the last lookup. Later handlers reopen the helper themselves
			// because it stays closed after this point.
			cursor.close();
			myDbHelper.close();

		}
	}

	/**
	 * Handles the text-to-speech data check started in onCreate. When the check passes, the engine
	 * is created with this activity as its init listener. Otherwise the platform install screen
	 * for voice data is started and tts stays null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				tts = new TextToSpeech(this, this);
				tts.setLanguage(Locale.FRENCH);
			} else {
				// missing data, install it
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}

		}

	}

	/**
	 * Receives the engine's init result. Success needs no further step, and an error is reported
	 * to the user by a long toast.
	 */
	@Override
	public void onInit(int status) {
		// first check for success
		if (status == TextToSpeech.SUCCESS) {
			// engine ready, nothing to do
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(this,
					"Error occurred while initializing Text-To-Speech engine",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * tts is non-null only when the data check passed, so the null test covers screens where the
	 * engine was never created.
	 */
	@Override
	public void onDestroy() {
		// shutdown TTS and destroy activity
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Reads assets/images/<imagetitle>.png into mImage. A missing or unreadable asset returns
	 * quietly and leaves the ImageView as it was.
	 */
	public void loadDataFromAsset(String imagetitle) {
		try {
			// get input stream
			InputStream ims = getAssets().open("images/" + imagetitle + ".png");
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// set image to ImageView
			mImage.setImageDrawable(d);
		} catch (IOException ex) {
			return;
		}

	}

	/**
	 * Applies the fontSize field, not the value argument, as the WebView's default font size. The
	 * callers always pass the field itself, so both are equal at every call.
	 */
	@SuppressWarnings("deprecation")
	private void changeFontSize(int value) {
		webView.getSettings().setDefaultFontSize(fontSize);
	}

	/**
	 * Increase font size.
	 */
	private void fontSizePlus() {
		// Increments by one only while below FONT_SIZE_MAX, so repeated presses stop at 64 and the
		// WebView is not changed again at the limit.
		if (fontSize < FONT_SIZE_MAX) {
			fontSize++;
			changeFontSize(fontSize);
		}
	}

	/**
	 * Decrease font size.
	 */
	private void fontSizeMinus() {
		// Decrements by one only while above FONT_SIZE_MIN, so the smallest size reached is 10.
		if (fontSize > FONT_SIZE_MIN) {
			fontSize--;
			changeFontSize(fontSize);
		}
	}

	/**
	 * Sets the memo button to the on or off comment icon according to what RetrieveMemo returns
	 * for this entry. It needs myDbHelper open and memo already assigned by buttons().
	 */
	private void checkMemoButtonStatus() {
		String Memo = myDbHelper.RetrieveMemo(details_Index_String);
		if (Memo != "") {
			memo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_comment_on));

		} else {
			memo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_comment_off));

		}

	}

	/**
	 * Finds the favorites, font and memo buttons and attaches their click handlers. Each database
	 * handler opens the helper on entry and closes it on exit, because onCreate leaves it closed.
	 */
	private void buttons() {
		Add_To_Favorites = (Button) findViewById(R.id.addToFavorites);
		Button Font_up = (Button) findViewById(R.id.fontup);
		Button Font_down = (Button) findViewById(R.id.fontdown);
		memo = (Button) findViewById(R.id.comment);

		// Toggle: a favorite entry is removed from the Favorites table, and any other entry is
		// added. The icon is switched to match in the same branch.
		Add_To_Favorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDbHelper.openDataBase();
				if (myDbHelper.CheckFavorites(details_Index_String)) {
					myDbHelper.RemoveFromTable("Favorites",
							details_Index_String);
					Add_To_Favorites.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_favorites_off));
				} else {
					myDbHelper.AddToFavorites(details_Index_String);
					Add_To_Favorites.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.ic_favorites_on));
				}
				myDbHelper.close();
			}
		});
		Font_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSizePlus();
			}
		});
		Font_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSizeMinus();
			}
		});
		// Opens the memo editor filled with the stored memo for this entry.
		memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDbHelper.openDataBase();
				showEditDialog(details_Index_String,
						myDbHelper.RetrieveMemo(details_Index_String));
				// memoDialog only exists after showEditDialog has run, so this must follow it.
				// ADJUST_RESIZE makes the dialog shrink rather than be covered when the keyboard
				// opens.
				memoDialog.getWindow().setSoftInputMode(
						LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				myDbHelper.close();
			}
		});
	}

	/**
	 * Pins the current orientation while the memo dialog is open, so a rotation cannot recreate
	 * the activity and lose the dialog. Save, Cancel, confirmed Clear and Back reset it to
	 * UNSPECIFIED.
	 * Orientations other than portrait and landscape are left unlocked.
	 */
	private void LockScreenRotation() {
		int currentOrientation = getResources().getConfiguration().orientation;
		switch (currentOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}

	}

	/**
	 * Creates a new memo dialog on every call, replacing memoDialog, with a translucent theme, no
	 * title and the prompt layout. Memo_Body is placed in editText for editing.
	 */
	private void showEditDialog(String index, String Memo_Body) {

		memoDialog = new Dialog(this, android.R.style.Theme_Translucent);
		memoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must precede the findViewById calls and ShowMemoButtons, which look their views up
		// inside this content.
		memoDialog.setContentView(R.layout.prompt);

		editText = (EditText) memoDialog
				.findViewById(R.id.editTextDialogUserInput);
		editText.setText(Memo_Body);
		ShowMemoButtons();

		// Back cancels the dialog without its buttons, so the lock is released here too.
		memoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		// Orientation is locked after the dialog is shown and released by every path that closes
		// it.
		memoDialog.show();
		LockScreenRotation();

	}

	/**
	 * Wires Save, Clear and Cancel inside memoDialog. Save and Cancel close the dialog through
	 * cancel(), so the onCancel listener from showEditDialog runs and resets the orientation as
	 * well.
	 */
	private void ShowMemoButtons() {

		Button save_memo = (Button) memoDialog.findViewById(R.id.save_memo);
		Button clear_memo = (Button) memoDialog.findViewById(R.id.clear_memo);
		Button cancel_memo = (Button) memoDialog.findViewById(R.id.cancel_memo);
		clear_memo.setEnabled(true);
		save_memo.setEnabled(true);
		// Saving empty text deletes the entry's memo row, while any other text is stored through
		// SendMemo. The icon is refreshed while the helper is still open, then the orientation is
		// unlocked, the helper closed and the dialog closed.
		save_memo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDbHelper.openDataBase();
				if (editText.getText().toString().isEmpty()) {
					myDbHelper.RemoveFromTable("memo", details_Index_String);
				} else {
					myDbHelper.SendMemo(details_Index_String, editText
							.getText().toString());
					Toast.makeText(getBaseContext(), "no text",
							Toast.LENGTH_SHORT).show();
				}
				checkMemoButtonStatus();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				myDbHelper.close();
				memoDialog.cancel();
			}
		});
		// Clearing asks for confirmation first; only Yes in showSubmitAssuranceDialog deletes the
		// memo.
		clear_memo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubmitAssuranceDialog();
			}
		});
		// Cancel writes nothing to the database and leaves the stored memo as it was.
		cancel_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				memoDialog.cancel();
			}
		});
	}

	/**
	 * Confirmation dialog for clearing the memo. Yes removes the memo row, refreshes the icon,
	 * closes the memo editor and releases the lock. No dismisses only this prompt and leaves the
	 * editor open with its text.
	 */
	private void showSubmitAssuranceDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set dialog message
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					myDbHelper.openDataBase();
					myDbHelper.RemoveFromTable("memo", details_Index_String);
					checkMemoButtonStatus();
					myDbHelper.close();

					memoDialog.cancel();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		builder.setMessage("Are you sure do you want to remove your memo?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();

	}

	/**
	 * Inflates the action bar menu whose items onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_layout2, menu);
		return true;
	}

	/**
	 * Returns true only for the three handled items, so any other item is reported as not
	 * consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = false;
		Intent intent;
		switch (item.getItemId()) {

		case R.id.favorites:
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			consumed = true;
			break;

		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing WordlistActivity in the task and finishes
		// the activities above it, this screen among them.
		case android.R.id.home:
			Intent intent2 = new Intent(this, WordlistActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			consumed = true;
			break;

		// Shows about_us with a Close button that only dismisses the dialog.
		case R.id.about:
			new AlertDialog.Builder(this)
					.setTitle("About us")
					.setMessage(about_us)
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Close", null).show();
			consumed = true;
			break;
		}

		return consumed;

	}

	/**
	 * Called from ProgressTask.doInBackground with the full HTTP path of one recording, so the
	 * blocking prepare() runs off the UI thread. It never throws to the caller.
	 */
	public void audioPlayer(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			// prepare() blocks the background thread until the stream is ready, and start()
			// returns at once. The buttons therefore come back when playback begins, not when it
			// ends. Any failure is swallowed and nothing plays. The player is released when the
			// recording ends, or at once when it cannot be played.
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		} catch (Exception e) {
			mp.release();
		}
	}

	/**
	 * Derives a 256-bit key with PBKDF2WithHmacSHA1 over 128 iterations, using secretKey's
	 * characters as the password and its bytes in the platform default charset as the salt. It
	 * then decrypts the hex ciphertext with AES under the provider's default mode and padding and
	 * decodes the result as UTF-8. Any failure, such as bad hex, a wrong key or bad padding,
	 * propagates to the caller.
	 */
	public static String decipher(String secretKey, String encrypted)
			throws Exception {
		SecretKeyFactory factory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		// The salt is derived from the key string itself, so one key string always yields the same
		// AES key.
		KeySpec spec = new PBEKeySpec(secretKey.toCharArray(),
				secretKey.getBytes(), 128, 256);
		SecretKey tmp = factory.generateSecret(spec);
		SecretKey key = new SecretKeySpec(tmp.getEncoded(), ALGORITHM);

		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// toByte turns the hex text into raw bytes before decryption, so "0A1F" becomes the two
		// bytes 10 and 31.
		byte[] clear = cipher.doFinal(DetailsActivity.toByte(encrypted));
		return new String(clear, "UTF-8");
	}

	/**
	 * Parses two hex digits per byte. Because length is halved with integer division, an odd
	 * trailing digit is ignored, and a non-hex pair throws NumberFormatException.
	 */
	private static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			// byteValue keeps the low eight bits, so "FF" parses as 255 and is stored as -1.
			result[i] = Integer.valueOf(
					hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Inverse of toByte: each byte becomes two uppercase hex digits taken from HEX.
	 */
	public static String toHex(byte[] stringBytes) {
		StringBuffer result = new StringBuffer(2 * stringBytes.length);
		for (int i = 0; i < stringBytes.length; i++) {
			// The & 0x0f masks matter because >> sign-extends. For byte -1 both nibbles come out
			// as 15, giving "FF" rather than a negative index.
			result.append(HEX.charAt((stringBytes[i] >> 4) & 0x0f)).append(
					HEX.charAt(stringBytes[i] & 0x0f));
		}
		return result.toString();
	}

	/**
	 * Fetches and starts one pronunciation. onPreExecute and onPostExecute run on the UI thread
	 * around doInBackground, which does the network work. The chosen recording and the states to
	 * restore come from the pressed_button and audio_availability fields, not from task
	 * parameters.
	 */
	private class ProgressTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download. Both audio buttons are disabled so no
			// second request starts until onPostExecute restores them from audio_availability.
			bar.setVisibility(View.VISIBLE);
			play_american_audio.setEnabled(false);
			play_british_audio.setEnabled(false);
			if (pressed_button == 1) {
				play_british_audio
						.setBackgroundResource(R.drawable.ukaudioclicked);
			} else {
				play_american_audio
						.setBackgroundResource(R.drawable.usaudioclicked);
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// pressed_button is set by the click handler before execute(): 1 means
			// play_british_audio and the British folder, 0 means play_american_audio and the
			// American folder.
			if (pressed_button == 1) {
				// The stored code becomes the file name, with .mp3 appended, in the British
				// folder; the American branch uses the American folder the same way.
				String path = "http://audio.example/edictaudio4apps/British/"
						+ british_audio_value + ".mp3";
				audioPlayer(path);
			} else {
				String path = "http://audio.example/edictaudio4apps/American/"
						+ american_audio_value + ".mp3";
				audioPlayer(path);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// In state 0 only the pressed button is reset to its normal background, because
			// onPreExecute changed only that one to the clicked image. In states 1 to 3 both
			// backgrounds are set. For example, with state 1 and the British button pressed,
			// British returns to ukaudionormal and American stays disabled.
			bar.setVisibility(View.GONE);
			if (audio_availability == 0) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(true);
				if (pressed_button == 1) {
					play_british_audio
							.setBackgroundResource(R.drawable.ukaudionormal);
				} else {
					play_american_audio
							.setBackgroundResource(R.drawable.usaudionormal);
				}
			}

			if (audio_availability == 1) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(true);
				play_american_audio
						.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio
						.setBackgroundResource(R.drawable.ukaudionormal);
			}

			if (audio_availability == 2) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(false);
				play_american_audio
						.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio
						.setBackgroundResource(R.drawable.disabledbutton);
			}

			if (audio_availability == 3) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(false);
				play_american_audio
						.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio
						.setBackgroundResource(R.drawable.disabledbutton);
			}
		}
	}
}
