/*
 * Shared setup for the Robolectric tests: starts a StandInServer on the catalog JSON, once for all
 * tests or afresh on an edited copy, stores its address in the raajje.server system property and
 * puts Google Analytics in dry-run mode; this has to happen before any activity is built.
 * mainScreen builds ActivityMain and polls the main looper until its artist, album and song
 * fragments have each finished loading. fragment finds one of those by type, tap sends a touch to
 * a list row, and await is the polling loop the others rely on.
 */
package com.brideto.raajje;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The stand-in server that the tests point the app at, and a wait on the main looper. */
final class Servers {

    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final File CATALOG = new File("stubs/catalog.json");

    /**
     * Static, so after the first useShared one server serves every test in the JVM.
     */
    private static StandInServer shared;

    /**
     * Declares a checked exception so the edit can call JSONObject.put, which throws
     * JSONException.
     */
    interface Change {
        void accept(JSONObject catalog) throws Exception;
    }

    private Servers() {
    }

    /** Starts the shared server once and points the app's setting at it. */
    static StandInServer useShared() throws Exception {
        if (shared == null) {
            shared = new StandInServer(CATALOG);
        }
        return use(shared);
    }

    /** Starts a server of its own on a changed copy of the catalog and points the app at it. */
    static StandInServer useCatalog(Change change) throws Exception {
        // Parses a fresh copy on each call, so an edit never reaches the file or the shared
        // server.
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(CATALOG.toPath()), StandardCharsets.UTF_8));
        change.accept(catalog);
        // The edited catalog goes to a temporary file deleted when the JVM exits; each call starts
        // a separate server on it.
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        return use(new StandInServer(file));
    }

    static StandInServer use(StandInServer server) {
        // Dry run keeps Google Analytics from sending hits during tests.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        // A JVM-wide property, so it keeps the last server's address until the next use call
        // replaces it.
        System.setProperty("raajje.server", server.address());
        return server;
    }

    /** The main screen, once its three pages have loaded their first page. */
    static ActivityMain mainScreen() throws InterruptedException {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Compares with Boolean.FALSE by identity, so a null loading flag keeps the wait going.
        await(() -> fragment(main, ArtistFragment.class).loading == Boolean.FALSE
                && fragment(main, AlbumFragment.class).loading == Boolean.FALSE
                && fragment(main, SongFragment.class).loading == Boolean.FALSE);
        return main;
    }

    static <T extends Fragment> T fragment(ActivityMain main, Class<T> type) {
        // Returns the first attached fragment of the type, and throws AssertionError when none is
        // shown.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the row at position, as a finger would. */
    static void tap(RecyclerView list, int position) {
        // Null when the row is not laid out, so the position must be on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the list, the row's parent, so this is the row's
        // centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, which the list handles as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because replies come from the server's real threads,
        // not from the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only tasks already due and does not move the looper clock; callers that
            // wait on delays advance it inside their condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Gives background threads real time to deliver before the next round.
            Thread.sleep(20);
        }
    }
}
