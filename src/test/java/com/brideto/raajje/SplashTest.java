/*
 * Robolectric tests of the splash screen ActivitySplash against the server's catalog. With the
 * shared catalog it opens ActivityMain about two seconds after the check; with min_version raised
 * it shows the new-version message and opens a view intent instead; with a stopped server it shows
 * a connection problem. Each test points the app at its server through Servers before building the
 * activity, then polls with Servers.await until the answer has arrived.
 */
package com.brideto.raajje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brideto.raajje.app.AppController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static String message(ActivitySplash splash) {
        return ((TextView) splash.findViewById(R.id.app_loading)).getText().toString();
    }

    @Test
    public void startsFromTheManifestAndOpensTheMainScreenTwoSecondsAfterAnEnabledVersion() throws Exception {
        Servers.useShared();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The application is built from the manifest, so this shows that AppController is the
        // application class named there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertTrue(splash.findViewById(R.id.app_loading) instanceof TextView);

        // await alone never moves the looper clock, so each poll adds 100 ms itself to pass the
        // two-second delay while the reply arrives in real time.
        Servers.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity takes the intent off the recorded list, where peek above only
        // looked.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("LOADING", message(splash));
    }

    @Test
    public void aDisabledVersionShowsItsMessageAndOpensItsAddress() throws Exception {
        // With min_version set to 6 the splash treats this version as disabled.
        Servers.useCatalog(catalog -> catalog.put("min_version", 6));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Servers.await(() -> !message(splash).equals("LOADING"));
        assertEquals("A NEW VERSION IS OUT", message(splash));
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://songbox.example/get", view.getDataString());
        // Three seconds is past the two-second delay of the enabled path, and still nothing else
        // starts, so the main screen is not opened here.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestShowsConnectionProblem() throws Exception {
        // A server of its own, so stopping it leaves the shared one running; the property still
        // holds its address, so the request fails.
        StandInServer server = Servers.useCatalog(catalog -> { });
        server.stop();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Servers.await(() -> message(splash).equals("CONNECTION PROBLEM"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
