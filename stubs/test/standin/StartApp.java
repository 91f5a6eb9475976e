// The host's part of the start command (see README): starts the stand-in server, launches the app
// from its launcher under Robolectric with raajje.server pointed at the server, runs the main
// looper until the main screen has loaded its first pages, and prints what it shows. Analytics
// runs dry, so no hit leaves this machine.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.brideto.raajje.ActivityMain;
import com.brideto.raajje.ActivitySplash;
import com.brideto.raajje.AlbumFragment;
import com.brideto.raajje.ArtistFragment;
import com.brideto.raajje.R;
import com.brideto.raajje.SongFragment;
import com.brideto.raajje.model.Album;
import com.brideto.raajje.model.Artist;
import com.brideto.raajje.model.Song;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("catalog", "stubs/catalog.json")));
        System.setProperty("raajje.server", server.address());
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        System.out.println("Stand-in server at " + server.address());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.app_loading)).getText());
            server.stop();
            return;
        }

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        ArtistFragment artists = null;
        AlbumFragment albums = null;
        SongFragment songs = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtistFragment) artists = (ArtistFragment) fragment;
            if (fragment instanceof AlbumFragment) albums = (AlbumFragment) fragment;
            if (fragment instanceof SongFragment) songs = (SongFragment) fragment;
        }
        for (int i = 0; i < 500 && (artists.page == 1 || albums.page == 1 || songs.page == 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + main.titleText.getText());
        System.out.println("ARTISTS");
        for (Artist artist : artists.artists) {
            System.out.println("  " + artist.getName().toUpperCase());
        }
        System.out.println("ALBUMS");
        for (Album album : albums.albums) {
            System.out.println("  " + album.getName().toUpperCase());
        }
        System.out.println("SONGS");
        for (Song song : songs.songs) {
            System.out.println("  " + song.getNumber() + ". " + song.getName() + " - " + song.getDetails());
        }
        server.stop();
    }
}
