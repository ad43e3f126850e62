/*
 * Reads the typed code and, when it is not blank, starts a ProgressTask. The task shows the
 * progress bar, posts the code as the form field access_code from a background thread, and reads
 * the JSON field "answer" into retUser. Back on the main thread the bar is hidden and retUser
 * decides the outcome: a long enough answer is stored in the "accesscode" preferences and the word
 * list replaces this screen; any other answer leaves the screen with a toast. retUser is the only
 * state the two halves of the task share.
 */
package com.symevio.longman_modern_english_accesscode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks for the access code and sends it to the activation server. Only an accepted answer
 * registers the app and opens the word list; anything else keeps this screen.
 */
public class Accesscode extends Activity {

    private EditText codeInput;
    private ProgressBar bar;
    /**
     * doInBackground sets this on every path, and AsyncTask runs onPostExecute only after
     * doInBackground returns, so each task reads the value it has just written.
     */
    String retUser = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.accesscode);

        codeInput = (EditText) findViewById(R.id.editText1);
        bar = (ProgressBar) findViewById(R.id.progressBar1);
        Button send = (Button) findViewById(R.id.button1);

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // trim makes a code of only spaces count as empty, so "  " gets the prompt toast
                // and sends no request.
                String code = codeInput.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(getBaseContext(), "Please enter your access code", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is made for each click because an AsyncTask instance can be
                    // executed only once.
                    new ProgressTask().execute(code);
                }
            }
        });
    }

    private class ProgressTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            bar.setVisibility(View.VISIBLE);

        }

        protected Void doInBackground(String... params) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://checkdate.example/newdms/application/forms/activate.php");               //HTTP POST link

            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("access_code", params[0]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                InputStream instream = response.getEntity().getContent();

                // No network, a body that is not JSON, or a missing "answer" key (getString throws
                // JSONException) all end in the catch below.
                JSONObject jsonResponse = new JSONObject(SplashScreen.convertStreamToString(instream));
                retUser = jsonResponse.getString("answer");

            } catch (Exception e) {
                // A failed request is refused like a wrong code.
                retUser = "";
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            bar.setVisibility(View.GONE);

            // As in SplashScreen, an answer of more than two characters is accepted: it is the
            // subscription id.
            if (retUser.length() > 2) {

                SharedPreferences settings = getSharedPreferences("accesscode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Registred", "yes");
                editor.putString("SubID", retUser);
                // commit writes to storage before it returns, so both values are saved before the
                // word list starts and this screen finishes.
                editor.commit();

                Intent wordList = new Intent(Accesscode.this, WordlistActivity.class);
                startActivity(wordList);
                // Finishing removes this screen from the back stack, so Back from the word list
                // does not return to it.
                finish();

            } else {
                Toast.makeText(getBaseContext(), "Invalid access code", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
