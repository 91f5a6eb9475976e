/*
 * Checks a remote version endpoint before opening the app. Each element of the JSON array is
 * handled on its own: enabled equal to 1 opens ActivityMain after 2 s, any other value shows its
 * message and opens its url when these are non-empty. A network error leaves "CONNECTION PROBLEM"
 * on screen and the splash stays.
 */
package com.brideto.raajje;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideto.raajje.app.AppController;
import com.github.leonardoxh.customfont.FontText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    FontText messageText;

    public void openMainAfterDelay() {
        // Runs 2000 ms with unused 1000 ms ticks; only onFinish acts.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(intent);
                overridePendingTransition(R.animator.trans_left_in, R.animator.trans_left_out);
                // Finishing the splash keeps back from returning to it.
                finish();
            }
        }.start();
    }

    public void checkVersion() {
        final String URL = "https://songbox.example/version/5";
        JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Parsing json array response
                // loop through each json object
                for (int i = 0; i < response.length(); i++) {

                    JSONObject m = null;
                    try {
                        // A missing key or wrong type raises JSONException, which is logged and
                        // that element skipped.
                        m = response.getJSONObject(i);
                        if (m.getInt("enabled") == 1) {
                            openMainAfterDelay();
                        } else {
                            if (m.getString("message").length() > 0) {
                                messageText.setText(m.getString("message"));
                            }
                            if (m.getString("url").length() > 0) {
                                // Hands the url to any app that can view it, leaving the splash
                                // underneath.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m.getString("url")));
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageText.setText("CONNECTION PROBLEM");
            }
        });

        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        messageText =  (FontText) findViewById(R.id.app_loading);

        // The request runs asynchronously, so the splash shows at once and the response decides
        // what happens next.
        checkVersion();
    }
}
