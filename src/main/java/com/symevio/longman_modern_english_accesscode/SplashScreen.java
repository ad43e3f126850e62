/*
 * Shows a splash layout, waits three seconds, then runs a background task that decides which
 * screen opens next. The decision uses the "accesscode" shared preferences and, for a registered
 * user who is online, an answer from the server. doInBackground fills the shared fields dest and
 * retUser. onPostExecute then reads them on the UI thread to start either Accesscode or
 * WordlistActivity and finish this activity. A first launch with no preferences file writes
 * Registred "no" and SubID "0" and goes to Accesscode.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Kept so the background task can open the preferences through this activity.
     */
    Context context = this;

    HttpClient httpclient;
    HttpPost httppost;
    ArrayList<NameValuePair> nameValuePairs;
    HttpResponse response;
    HttpEntity entity;

    String registredValue, subcode, enddate, message;
    File accessCodeFile;
    /**
     * Collects the text of every exception raised by the server request, joined with no separator.
     */
    String ex = "";

    /**
     * Holds "yes" or "non" as set by doInBackground; onPostExecute compares it with "yes", and
     * every branch of doInBackground sets it before the task ends.
     */
    String dest;
    /**
     * Keeps the server's "answer" value; it stays "" when offline or when the request throws,
     * which onPostExecute treats as not expired.
     */
    String retUser = "";

    /**
     * Duration of wait *
     */
    private static int SPLASH_TIME_OUT = 3000;
    private ProgressBar bar;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        bar = (ProgressBar) findViewById(R.id.progressBar1);

        // The task starts only after the 3000 ms delay, on the main thread's handler; onPreExecute
        // then makes the progress bar visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ProgressTask().execute();
            }
        }, SPLASH_TIME_OUT);

    }

    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            bar.setVisibility(View.VISIBLE);

        }

        protected Void doInBackground(Void... params) {

            // Whether the preferences XML exists at this fixed app data path tells if "accesscode"
            // was ever written; the else branch writes it, so later launches take this branch.
            accessCodeFile = new File("/data/data/com.symevio.longman_modern_english_accesscode/shared_prefs/accesscode.xml");

            if (accessCodeFile.exists()) {

                SharedPreferences userDetails = context.getSharedPreferences("accesscode", MODE_PRIVATE);
                String registred = userDetails.getString("Registred", "");
                String subid = userDetails.getString("SubID", "");

                registredValue = registred;

                // Any case of "yes" counts as registered; anything else, including the "" default,
                // sends the user to Accesscode.
                if (registred.equalsIgnoreCase("yes")) {

                    dest = "yes";

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();

                    // Being offline still leaves dest "yes", so a registered user reaches the word
                    // list without a server check.
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        //connected to the internet
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                .permitAll().build();
                        // The relaxed thread policy applies to the thread that runs this task.
                        StrictMode.setThreadPolicy(policy);

                        httpclient = new DefaultHttpClient();
                        // The stored SubID goes in the query string, while sub_code and end_date
                        // are sent as form-encoded body fields.
                        httppost = new HttpPost("http://checkdate.example/newdms/application/forms/checkdate.php?subID=" + subid);               //HTTP POST link

                        try {

                            nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair("sub_code", subcode));
                            nameValuePairs.add(new BasicNameValuePair("end_date", enddate));
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                            response = httpclient.execute(httppost);
                            entity = response.getEntity();
                            InputStream instream = entity.getContent();

                            // The whole body must parse as one JSON object with an "answer"
                            // string; otherwise the exception is caught below and retUser keeps
                            // its previous value.
                            JSONObject jsonResponse = new JSONObject(convertStreamToString(instream));
                            retUser = jsonResponse.getString("answer");

                            // Both branches store the answer in message; only answers of two
                            // characters or fewer also raise the toast.
                            if (retUser.length() > 2) {

                                message = retUser;

                            } else {

                                message = retUser;
                                Toast.makeText(getBaseContext(), "Invalid Login Details", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            ex = ex + e.toString();
                        }

                    } else {
                        dest = "yes";
                        //not connected to the internet
                    }

                } else {
                    dest = "non";
                }

            } else {

                dest = "non";
                // commit writes synchronously before the task ends, so the defaults are stored by
                // the time the next screen opens.
                SharedPreferences settings = getSharedPreferences("accesscode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Registred", "no");
                editor.putString("SubID", "0");
                editor.commit();

            }

            return null;
        }

        protected void onPostExecute(Void result) {

            bar.setVisibility(View.GONE);

            // Example: registered, online and answered "expired" opens Accesscode; registered with
            // any other answer or a failed request (retUser "") opens WordlistActivity;
            // unregistered opens Accesscode.
            if (dest.equals("yes")) {

                // Connectivity is checked again here, so a network that dropped after the request
                // leads to WordlistActivity.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    //connected to the internet
                    if (retUser.equals("expired")) {
                        Intent accessCode = new Intent(SplashScreen.this, Accesscode.class);
                        startActivity(accessCode);
                        finish();

                    } else {
                        Intent wordList = new Intent(SplashScreen.this, WordlistActivity.class);
                        startActivity(wordList);
                        finish();
                    }

                } else {

                    Intent wordList = new Intent(SplashScreen.this, WordlistActivity.class);
                    startActivity(wordList);
                    finish();

                }


            } else {

                Intent accessCode = new Intent(SplashScreen.this, Accesscode.class);
                startActivity(accessCode);
                finish();
            }
        }
    }


    /**
     * Reads line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n" and an
     * empty stream gives "". An IOException mid-read is printed and the text read so far is
     * returned; the stream is closed in every case.
     */
    static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
