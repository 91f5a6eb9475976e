/*
 * Keeps the running Application in a static field from onCreate, so any code can reach it through
 * getInstance. The Volley request queue and the analytics tracker are each built on their first
 * use under the instance lock, and every later call gets the same one. Requests pass through a URL
 * rewriter that moves them to another server only while the raajje.server property is set.
 */
package com.brideto.raajje.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brideto.raajje.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one request queue and the analytics tracker of the app. When the system property
 * raajje.server names an address, requests for the app's two hosts go to it instead.
 */
public class AppController extends Application {

    private static AppController instance;

    private RequestQueue requestQueue;

    private Tracker tracker;

    /**
     * Returns null until the system has run onCreate.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // Read only once, when the queue is first built; setting the property after that has
            // no effect on the rewriter.
            final String server = System.getProperty("raajje.server");
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    if (server == null) {
                        return url;
                    }
                    return url.replaceFirst("^https://(songs|songbox)\\.example", server);
                }
            }));
        }
        requestQueue.add(request);
    }

    public synchronized Tracker getTracker() {
        // The tracking id comes from the ga_tracking_id string resource.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
