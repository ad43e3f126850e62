/*
 * Shows one dictionary entry and lets the user act on it. onCreate reads the "index" argument, and
 * onActivityCreated then uses it to load the enciphered definition and headword from
 * DatabaseHelper. It deciphers the definition with decipher and toByte, builds an HTML page that
 * adds an image only when the entry has an image code, and sizes that image by the screen
 * diagonal. The two audio buttons are enabled according to which recordings exist; ProgressTask
 * streams the chosen one through audioPlayer and then restores the buttons from
 * audio_availability. The favorites and memo buttons change rows through DatabaseHelper, and each
 * click opens the database before its work and closes it afterwards.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.security.spec.KeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DetailsFragment extends Fragment {
	/**
	 * Key of the entry being shown. Every database lookup uses it, and it is also the key for
	 * favorites and memo rows.
	 */
	public String details_Index_String;

	private static final String HEX = "0123456789ABCDEF";
	private RelativeLayout viewer;
	private DatabaseHelper myDbHelper;
	private WebView webView;
	Context context;

	int pressed_button = 0; /* 0 for American audio and 1 for British audio */
	/**
	 * 0 when both recordings exist, 1 for British only, 2 for American only, 3 for none.
	 * onActivityCreated sets it, and ProgressTask.onPostExecute reads it to put the buttons back.
	 */
	int audio_availability = 0;

	private Dialog memoDialog;
	private EditText editText;
	private TextToSpeech tts;
	private Button Add_To_Favorites, play_british_audio, play_american_audio;

	private Button memo;
	private ProgressBar bar;
	private Button speakButton;
	/**
	 * Bounds for the font step buttons. The default size can lie outside this range; it is not
	 * clamped until a step is taken.
	 */
	private static final int FONT_SIZE_MIN = 14;
	private static final int FONT_SIZE_MAX = 34;
	/**
	 * Starts at the WebView's default font size and moves one point per tap.
	 */
	int fontSize;

	private static final String ALGORITHM = "AES";

	ProgressDialog pd;
	ProgressDialog dialog;
	/**
	 * Passphrase handed to decipher for every definition.
	 */
	String key = "YOUR_DECRYPTION_KEY";
	String details_v = "";
	/**
	 * Request code for the text-to-speech data check. onActivityResult acts only on results that
	 * carry this code.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	/**
	 * Audio codes used as the file names in ProgressTask's URL. Each is null when that recording
	 * does not exist.
	 */
	String british_audio_value, american_audio_value;
	String yourHtml;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here (false) because the fragment framework attaches the view
		// that is returned.
		viewer = (RelativeLayout) inflater.inflate(R.layout.details_layout,
				container, false);
		return viewer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle. Without one, getArguments()
		// returns null and this call throws a NullPointerException.
		details_Index_String = getArguments().getString("index");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opened here and closed at the end of this method. Click handlers that run later reopen
		// it themselves.
		myDbHelper = new DatabaseHelper(getActivity());
		myDbHelper.openDataBase();
		bar = (ProgressBar) getView().findViewById(R.id.progressBar);
		// Must run before checkMemoButtonStatus near the end of this method, because the memo
		// field is assigned inside buttons().
		buttons();
		webView = (WebView) getView().findViewById(R.id.webView1);
		// Captured before any step so that the plus and minus buttons start from the page's real
		// default size.
		fontSize = webView.getSettings().getDefaultFontSize();
		// Reads the first row for this index from table "wordss": A_Desc holds the hex ciphertext
		// and suggest_text_1 the headword. The code assumes at least one row exists.
		Cursor cursor2 = myDbHelper.returnAllRows(details_Index_String,
				"wordss");

		cursor2.moveToFirst();
		final String enciphered_details = cursor2.getString(cursor2
				.getColumnIndex("A_Desc"));
		String keyword = cursor2.getString(cursor2
				.getColumnIndex("suggest_text_1"));
		cursor2.close();
		play_american_audio = (Button) getView().findViewById(R.id.play2);
		play_british_audio = (Button) getView().findViewById(R.id.play);

		// Checks connectivity before streaming. pressed_button is set before execute() because
		// ProgressTask reads it to choose both the URL and the button icon.
		play_american_audio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when there is no network, so the null check
				// must come before the state check.
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					pressed_button = 0;
					new ProgressTask().execute();

				} else {
					// When offline, offers to open the wireless settings or to cancel. No playback
					// is attempted.
					AlertDialog.Builder nointernet = new AlertDialog.Builder(
							getActivity());
					nointernet.setTitle("No internet connection");
					nointernet
							.setMessage("Please make sure you're connected to the internet");
					nointernet.setPositiveButton("Network Settings",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));

								}

							});
					nointernet.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog internet_alert = nointernet.create();
					internet_alert.show();
				}

			}
		});

		// Same flow as the American handler, except that pressed_button is 1, which makes
		// ProgressTask use the British file and icon.
		play_british_audio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) // British Audio
			{

				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {

					pressed_button = 1;
					new ProgressTask().execute();

				} else {
					AlertDialog.Builder nointernet = new AlertDialog.Builder(
							getActivity());
					nointernet.setTitle("No internet connection");
					nointernet
							.setMessage("Please make sure you're connected to the internet");
					nointernet.setPositiveButton("Network Settings",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));

								}

							});
					nointernet.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog internet_alert = nointernet.create();
					internet_alert.show();
				}

			}
		});

		// Asks the text-to-speech engine whether its voice data is installed. The answer arrives
		// in onActivityResult under MY_DATA_CHECK_CODE.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

		// Screen diagonal in inches. For example, 1080x1920 at 480 dpi gives 2.25 by 4 inches, and
		// sqrt(5.0625 + 16) ≈ 4.59, which is under 7, so the image is drawn at 80% width.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int _width = dm.widthPixels;
		int _height = dm.heightPixels;
		int _dens = dm.densityDpi;
		double wi = (double) _width / (double) _dens;
		double hi = (double) _height / (double) _dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);

		// Both branches work the same way. The only difference is the image width: 80% below a
		// 7-inch diagonal and 50% at 7 inches or more.
		if (screenInches < 7.0) {

			// Image code for the entry. When it is null, the page is built without the image row.
			String value = myDbHelper.retrievehashcode(details_Index_String);
			british_audio_value = myDbHelper
					.retrieveaudiohashcode(details_Index_String);
			american_audio_value = myDbHelper
					.retrieveamericanaudiohashcode(details_Index_String);

			
			// A null audio code means no recording for that accent. The button is disabled and
			// audio_availability records the state for ProgressTask.
			if (british_audio_value != null && american_audio_value != null) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(true);
				play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
				audio_availability = 0;
			}

			
			else if (british_audio_value != null) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(true);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
				audio_availability = 1;
			}

		
			else if (american_audio_value != null) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);
				audio_availability = 2;
			}

			
			else {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);
				audio_availability = 3;
			}
			

			if (value != null) {
				// Builds the drawable name by replacing '-' with 'b' and '_' with 'c', adding an
				// "a" prefix, and then collapsing every "aa" to "a". For example, "3-x_y" becomes
				// "a3bxcy", and "a-7" becomes "aab7" and then "ab7".
				String image_name = ("a" + value.replace("-", "b").replace("_", "c"))
						.replace("aa", "a");

				// Asks the parent views not to intercept touch events, so that the WebView handles
				// its own scrolling.
				webView.requestDisallowInterceptTouchEvent(true);

				// A deciphering failure is swallowed. details_v then keeps its earlier value,
				// which is "" on first load, so the page shows only the headword.
				try {
					details_v = decipher(key, enciphered_details);
				} catch (Exception e) {
				}

				yourHtml = "<html> <head>"
						+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
						+ "<style type=\"text/css\">"
						+

						"@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
						+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
						+
						"."
						+ "Sec"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Prim"
						+ "{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Def_en"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
						+

						"."
						+ "Def_ar"
						+ "{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
						+

						"."
						+ "smaller"
						+ "{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}"
						+

						"</style>"
						+ "<body>"
						+ "<table width = '100%' >"
						+ "<tr><td><h1><p align='left' ><font>"
						+ keyword
						+ "</font></p></h1></td></tr>"
						+ "<tr><td><p align='left' ><font>"
						+ details_v
						+ "</font></p></td></tr>"
						+ "<tr><td align='center'><br><img src='file:///android_res/drawable/"
						+ image_name + ".jpg' width='80%' />" + "</td></tr>"
						+ "</table>" + "</body>" + "</html>";

				webView.loadDataWithBaseURL(null, yourHtml, "text/html",
						"UTF-8", null);

			} else {

				british_audio_value = myDbHelper
						.retrieveaudiohashcode(details_Index_String);

				webView.requestDisallowInterceptTouchEvent(true);

				try {
					details_v = decipher(key, enciphered_details);
				} catch (Exception e) {
				}

				// Same page as above, but without the image row, because this entry has no image
				// code.
				yourHtml = "<html> <head>"
						+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
						+ "<style type=\"text/css\">"
						+

						"@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
						+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
						+
						"."
						+ "Sec"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Prim"
						+ "{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Def_en"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
						+

						"."
						+ "Def_ar"
						+ "{direction:rtl; font-family: Times New Roman;font-size:x-large;}"
						+

						"."
						+ "smaller"
						+ "{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}"
						+

						"</style>"
						+ "<body>"
						+ "<table width = '100%' >"
						+ "<tr><td><h1><p align='left' ><font>"
						+ keyword
						+ "</font></p></h1></td></tr>"
						+ "<tr><td><p align='left' ><font>"
						+ details_v
						+ "</font></p></td></tr>" + "</table>" + "</body>"
						+ "</html>";

				webView.loadDataWithBaseURL(null, yourHtml, "text/html",
						"UTF-8", null);
			}
		} else {

			// Branch for screens of 7 inches or more. It repeats the audio-button setup from the
			// smaller-screen branch.
			String value = myDbHelper.retrievehashcode(details_Index_String);
			british_audio_value = myDbHelper
					.retrieveaudiohashcode(details_Index_String);
			american_audio_value = myDbHelper
					.retrieveamericanaudiohashcode(details_Index_String);

		
			if (british_audio_value != null && american_audio_value != null) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(true);
				play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
				audio_availability = 0;
			}

		
			else if (british_audio_value != null) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(true);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
				audio_availability = 1;
			}

		
			else if (american_audio_value != null) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);
				audio_availability = 2;
			}

		
			else {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);
				audio_availability = 3;
			}
		

			if (value != null) {
				String image_name = ("a" + value.replace("-", "b").replace("_", "c"))
						.replace("aa", "a");

				british_audio_value = myDbHelper
						.retrieveaudiohashcode(details_Index_String);
				
				webView.requestDisallowInterceptTouchEvent(true);

				try {
					details_v = decipher(key, enciphered_details);
				} catch (Exception e) {
					
				}

				// Same layout as the smaller-screen branch, except that the image is drawn at 50%
				// width.
				yourHtml = "<html> <head>"
						+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
						+ "<style type=\"text/css\">"
						+

						"@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
						+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
						+
						"."
						+ "Sec"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Prim"
						+ "{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Def_en"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
						+

						"."
						+ "Def_ar"
						+ "{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
						+

						"."
						+ "smaller"
						+ "{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}"
						+

						"</style>"
						+ "<body>"
						+ "<table width = '100%' >"
						+ "<tr><td><h1><p align='left' ><font>"
						+ keyword
						+ "</font></p></h1></td></tr>"
						+ "<tr><td><p align='left' ><font>"
						+ details_v
						+ "</font></p></td></tr>"
						+ "<tr><td align='center'><br><img src='file:///android_res/drawable/"
						+ image_name + ".jpg' width='50%' />" + "</td></tr>"
						+ "</table>" + "</body>" + "</html>";

				webView.loadDataWithBaseURL(null, yourHtml, "text/html",
						"UTF-8", null);

			} else {

				british_audio_value = myDbHelper
						.retrieveaudiohashcode(details_Index_String);

				webView.requestDisallowInterceptTouchEvent(true);

				try {
					details_v = decipher(key, enciphered_details);
				} catch (Exception e) {
					
				}

				yourHtml = "<html> <head>"
						+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head>"
						+ "<style type=\"text/css\">"
						+

						"@font-face {font-family: MyFont; src: url(\"file:///android_asset/fonts/times_1.ttf\"); font-style: normal; font-weight: normal;}"
						+ "body{font-family: MyFont; color: #000000; background-color: #ffffff;}"
						+
						"."
						+ "Sec"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Prim"
						+ "{color:#000000; direction:ltr;  font-family: MyFont; src: url(\"file:///android_asset/fonts/mylotus.ttf\"); font-weight:bold; font-size:x-large;}"
						+

						"."
						+ "Def_en"
						+ "{direction:ltr; font-family: Times New Roman; font-weight:Normal; font-size:x-large;}"
						+

						"."
						+ "Def_ar"
						+ "{direction:rtl; font-family: Times New Roman; font-size:x-large;}"
						+

						"."
						+ "smaller"
						+ "{direction:ltr; font-weight:Normal; font-family: MyFont; font-size:x-large;}"
						+

						"</style>"
						+ "<body>"
						+ "<table width = '100%' >"
						+ "<tr><td><h1><p align='left' ><font>"
						+ keyword
						+ "</font></p></h1></td></tr>"
						+ "<tr><td><p align='left' ><font>"
						+ details_v
						+ "</font></p></td></tr>" + "</table>" + "</body>"
						+ "</html>";

				webView.loadDataWithBaseURL(null, yourHtml, "text/html",
						"UTF-8", null);
			}
		}
		// Sets the initial favorites icon while the database is still open.
		Add_To_Favorites = (Button) getView().findViewById(R.id.addToFavorites);
		if (myDbHelper.CheckFavorites(details_Index_String)) {
			Add_To_Favorites.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_favorites_on));
		} else {
			Add_To_Favorites.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_favorites_off));
		}
		// Must run before close() because it queries the memo table.
		checkMemoButtonStatus();
		myDbHelper.close();

	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On success, the host activity is passed as the engine's init listener, so it must
		// implement OnInitListener or the cast throws. Otherwise the system screen for installing
		// voice data is opened.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				tts = new TextToSpeech(getActivity(), (OnInitListener) getActivity());
				tts.setLanguage(Locale.FRENCH);

			} else {
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops any speech and frees the engine. tts stays null when the data check failed or has
		// not yet returned.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void changeFontSize(int value) {
		// Applies the current fontSize field as the WebView's default font size, and the page
		// reflows at that size.
		webView.getSettings().setDefaultFontSize(fontSize);
	}

	/**
	 * Raises the size one point, up to 34. For example, a default of 16 reaches 34 after 18 taps.
	 */
	private void fontSizePlus() {
		// A default outside the bounds can only move back toward the range.
		if (fontSize < FONT_SIZE_MAX) {
			fontSize = fontSize + 1;
			changeFontSize(fontSize);
		}
	}

	private void fontSizeMinus() {
		// Lowers the size one point, down to 14. For example, a default of 16 reaches 14 after 2
		// taps.
		if (fontSize > FONT_SIZE_MIN) {
			fontSize = fontSize - 1;
			changeFontSize(fontSize);
		}
	}

	/**
	 * Chooses the "on" or "off" comment icon from the stored memo. Both memo and an open database
	 * are needed, so callers run it between openDataBase and close.
	 */
	private void checkMemoButtonStatus() {
		if (myDbHelper.RetrieveMemo(details_Index_String) != "")
			memo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_comment_on));
		else
			memo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_comment_off));
	}

	private void buttons() {

		// Toggles the favorite: if the row exists it is removed and the icon turned off, otherwise
		// it is added and the icon turned on. The database is reopened because onActivityCreated
		// closed it.
		Add_To_Favorites = (Button) getView().findViewById(R.id.addToFavorites);
		Button Font_up = (Button) getView().findViewById(R.id.fontup);
		Button Font_down = (Button) getView().findViewById(R.id.fontdown);
		
		memo = (Button) getView().findViewById(R.id.comment);
		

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

		// Each tap moves the size one step, within FONT_SIZE_MIN and FONT_SIZE_MAX.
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
		

		
		
		// Opens the memo editor pre-filled with the stored memo. setSoftInputMode must come after
		// showEditDialog, because memoDialog is created there and is null until the first call.
		memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDbHelper.openDataBase();
				showEditDialog(details_Index_String,
						myDbHelper.RetrieveMemo(details_Index_String));
				memoDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				myDbHelper.close();
			}

		});
	}

	/** -- Turn off auto screen rotation. - */
	private void LockScreenRotation() {
		// Fixes the requested orientation to the current one. Any other orientation value leaves
		// the request unchanged.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * Creates a new translucent, untitled dialog on each call. ShowMemoButtons must run after
	 * setContentView, because it finds its buttons in the dialog's layout.
	 */
	private void showEditDialog(final String rid, final String body) {

		memoDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent);
		memoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		memoDialog.setContentView(R.layout.prompt);
		editText = (EditText) memoDialog
				.findViewById(R.id.editTextDialogUserInput);
		editText.setText(body);
		ShowMemoButtons();
		memoDialog.show();
	}

	private void ShowMemoButtons() {
		Button save_memo = (Button) memoDialog.findViewById(R.id.save_memo);
		Button clear_memo = (Button) memoDialog.findViewById(R.id.clear_memo);
		Button cancel_memo = (Button) memoDialog.findViewById(R.id.cancel_memo);

		// Saving empty text deletes the memo row instead of storing an empty memo. The icon is
		// refreshed before close() because checkMemoButtonStatus queries the database.
		save_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				myDbHelper.openDataBase();
				if (editText.getText().toString().isEmpty()) {
					myDbHelper.RemoveFromTable("memo", details_Index_String);
				} else {
					myDbHelper.SendMemo(details_Index_String, editText
							.getText().toString());
				}

				checkMemoButtonStatus();

				myDbHelper.close();
				memoDialog.cancel();
			}
		});

		// Closes the editor without writing anything.
		cancel_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				memoDialog.cancel();

			}
		});

		// Asks for confirmation before deleting the memo.
		clear_memo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSubmitAssuranceDialog();
			}
		});

	}

	/**
	 * "Yes" deletes the memo row, refreshes the icon, closes the database and the memo editor, and
	 * resets the requested orientation to unspecified. "No" closes only the confirmation, so the
	 * editor stays open.
	 */
	private void showSubmitAssuranceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
	 * prepare() blocks while the stream buffers, which is why this is called from doInBackground.
	 * Any failure leaves it silent and returns normally. The player is released when the
	 * recording ends, or at once when it cannot be played.
	 */
	public void audioPlayer(String path) {

		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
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
	 * Derives a 256-bit AES key with PBKDF2-HMAC-SHA1 over 128 iterations, using the passphrase's
	 * own bytes in the platform charset as the salt. Cipher.getInstance("AES") uses the provider's
	 * default mode and padding. The hex input is decoded by toByte and the plaintext read as
	 * UTF-8; bad hex, a wrong key or bad padding throws.
	 */
	public static String decipher(String secretKey, String data)
			throws Exception {
		SecretKeyFactory factory = SecretKeyFactory
				.getInstance("PBKDF2WithHmacSHA1");
		KeySpec spec = new PBEKeySpec(secretKey.toCharArray(),
				secretKey.getBytes(), 128, 256);
		SecretKey tmp = factory.generateSecret(spec);
		SecretKey key = new SecretKeySpec(tmp.getEncoded(), ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(toByte(data)), "UTF-8");
	}

	/**
	 * Reads two hex digits per byte; an odd trailing character is ignored. For example, "0AFF"
	 * gives {10, -1}, because 0xFF is 255 and byteValue() wraps it to -1. Non-hex characters throw
	 * a NumberFormatException.
	 */
	private static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	/**
	 * Reverse of toByte: writes the high nibble first, as uppercase. For example, -1 gives (-1 >>
	 * 4) & 0x0f = 15 and -1 & 0x0f = 15, so the output is "FF".
	 */
	public static String toHex(byte[] stringBytes) {
		StringBuffer result = new StringBuffer(2 * stringBytes.length);
		for (int i = 0; i < stringBytes.length; i++) {
			result.append(HEX.charAt((stringBytes[i] >> 4) & 0x0f)).append(
					HEX.charAt(stringBytes[i] & 0x0f));
		}
		return result.toString();
	}

	/**
	 * onPreExecute runs on the UI thread and disables both buttons so a second request cannot
	 * start meanwhile. doInBackground blocks only until prepare() returns and playback starts, so
	 * the progress bar hides when sound begins, not when it ends.
	 */
	private class ProgressTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			bar.setVisibility(View.VISIBLE);
			play_american_audio.setEnabled(false);
			play_british_audio.setEnabled(false);
			if (pressed_button == 1) {
				play_british_audio.setBackgroundResource(R.drawable.ukaudioclicked);
			} else {
				play_american_audio.setBackgroundResource(R.drawable.usaudioclicked);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// pressed_button chooses the British or the American folder, and the stored code
			// becomes the file name with ".mp3" appended.
			if (pressed_button == 1) {
				String path = "http://audio.example/British/"
						+ british_audio_value + ".mp3";
				audioPlayer(path);

			} else {
				String path = "http://audio.example/American/"
						+ american_audio_value + ".mp3";
				audioPlayer(path);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			bar.setVisibility(View.GONE);

			// In state 0 both buttons are re-enabled, but only the pressed button's icon is reset,
			// because onPreExecute switched only that one to its clicked image.
			if (audio_availability == 0) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(true);
				if (pressed_button == 1) {
					play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
				} else {
					play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				}
			}
			if (audio_availability == 1) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(true);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.ukaudionormal);
			}
			if (audio_availability == 2) {
				play_american_audio.setEnabled(true);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.usaudionormal);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);

			}
			if (audio_availability == 3) {
				play_american_audio.setEnabled(false);
				play_british_audio.setEnabled(false);
				play_american_audio.setBackgroundResource(R.drawable.disabledbutton);
				play_british_audio.setBackgroundResource(R.drawable.disabledbutton);
			}
		}

	}

}
