/*
 * Robolectric tests of the player screen ActivitySong, driven by the song list that the main
 * screen loads from the shared server. songsIntent registers every song's address with
 * ShadowMediaPlayer as three minutes long with no preparation delay, then builds the intent with
 * the tapped position and the list. A test that needs other player behaviour for one song must
 * register it after songsIntent, because a later addMediaInfo for the same address replaces the
 * earlier entry. Playback is driven by advancing the main looper's clock, and the two helpers read
 * back a TextView's text and the resource an ImageView's drawable was made from.
 */
package com.brideto.raajje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brideto.raajje.model.Song;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The song list of the main screen, each song three minutes long, as SongFragment hands it on. */
    static Intent songsIntent(int position) throws Exception {
        // Sets the server property before the main screen is built, so its lists load from that
        // server.
        Servers.useShared();
        // The song page as the main screen loaded it; the counter checks below show it holds ten
        // songs.
        ArrayList<Song> songs = Servers.fragment(Servers.mainScreen(), SongFragment.class).songs;
        for (Song song : songs) {
            // Duration 180000 ms (three minutes) and preparation delay 0, so each song prepares as
            // soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // ActivitySong reads the start index from pressed_id and the songs from LIST.
        return new Intent(RuntimeEnvironment.getApplication(), ActivitySong.class)
                .putExtra("pressed_id", position).putExtra("LIST", songs);
    }

    static String text(ActivitySong activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
     * compare with R.drawable ids.
     */
    static int icon(ActivitySong activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheTappedSongAndFollowsPlaybackUntilTheNextSong() throws Exception {
        // setup takes the activity through create, start, resume and visible in one call.
        ActivitySong player = Robolectric.buildActivity(ActivitySong.class, songsIntent(0)).setup().get();
        // Runs the tasks already due, among them the zero-delay preparation, so playback has
        // started before the fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Blue Harbour", text(player, R.id.song_name));
        assertEquals("Harbour Lights", text(player, R.id.song_details));
        assertEquals("Aina & Reef", text(player, R.id.song_artists));
        assertEquals("1 / 10", text(player, R.id.song_counter));
        // 03:05 is not the 03:00 given to the player, so before the first refresh this field holds
        // another length; below, it shows time left.
        assertEquals("03:05", text(player, R.id.song_duration));
        assertEquals(R.drawable.svg_pause, icon(player, R.id.btn_play_image));

        // Advances the looper clock 30.5 s, running the refresh tasks due in that time; the
        // player's position follows the same clock.
        ShadowLooper.idleMainLooper(30500, TimeUnit.MILLISECONDS);
        assertEquals("00:30", text(player, R.id.song_time));
        // Time left is 180000 - 30500 = 149500 ms, shown as 02:29, so part seconds are cut off;
        // the 30500 elapsed likewise shows as 00:30.
        assertEquals("02:29", text(player, R.id.song_duration));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(180000, seekBar.getMax());
        // Allows 500 ms either way, so the check does not depend on exactly when the last refresh
        // ran.
        assertTrue(Math.abs(seekBar.getProgress() - 30500) <= 500);

        // setProgress from code reports fromUser false, so the test calls onStopTrackingTouch
        // itself, as if a drag had ended at 120000 ms, which makes the screen seek there.
        seekBar.setProgress(120000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 120000 plus the 500 ms just run is 120500, which shows as 02:00.
        assertEquals("02:00", text(player, R.id.song_time));

        // From about 120.5 s, 61 s more reaches about 181.5 s, past the 180 s end, so completion
        // moves on to the second song.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("2 / 10", text(player, R.id.song_counter));
        // The second song has no artist line, and its field is hidden rather than left empty.
        assertEquals(View.GONE, player.findViewById(R.id.song_artists).getVisibility());
    }

    @Test
    public void controlsPauseStepWrapShuffleAndClose() throws Exception {
        // Starts at index 9, the last of the ten songs, so next has to wrap.
        ActivitySong player = Robolectric.buildActivity(ActivitySong.class, songsIntent(9)).setup().get();
        ShadowLooper.idleMainLooper();
        // While playing the button shows pause; one tap pauses and swaps to the play icon, a
        // second tap resumes.
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.svg_play, icon(player, R.id.btn_play_image));
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.svg_pause, icon(player, R.id.btn_play_image));

        // Next from the last song wraps to the first.
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("1 / 10", text(player, R.id.song_counter));
        // Previous from the first song does not wrap back to the tenth: the counter stays 1 / 10.
        player.findViewById(R.id.btn_previous).performClick();
        assertEquals("1 / 10", text(player, R.id.song_counter));

        // Each shuffle tap flips the mode, shows a toast and swaps btn_play_shuffle between the
        // shuffle and repeat icons.
        player.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("Shuffle has been enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.svg_shuffle, icon(player, R.id.btn_play_shuffle));
        player.findViewById(R.id.btn_shuffle).performClick();
        assertEquals("Shuffle has been disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.svg_repeat, icon(player, R.id.btn_play_shuffle));

        // Closing finishes this screen and starts ActivityMain; getNextStartedActivity also takes
        // that intent off the recorded list.
        player.findViewById(R.id.btn_close).performClick();
        assertTrue(player.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDragWhileTheSongPreparesDoesNotCrashAndDestroyEndsTheRefreshLoop() throws Exception {
        Intent intent = songsIntent(0);
        // Reads back the first song so its address can get new media info after songsIntent
        // registered the three-minute entry.
        Song song = ((ArrayList<Song>) intent.getSerializableExtra("LIST")).get(0);
        // Until it is prepared, the player gives the song's length as 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()), new ShadowMediaPlayer.MediaInfo(0, 1000));
        // setup does not run past the 1000 ms preparation delay, so the drag below lands while the
        // song is still preparing and its length reads 0.
        ActivityController<ActivitySong> controller = Robolectric.buildActivity(ActivitySong.class, intent).setup();
        SeekBar seekBar = (SeekBar) controller.get().findViewById(R.id.seekBar);
        // A user drag to 50 on an unprepared song must neither throw nor move the time off 00:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals("00:00", text(controller.get(), R.id.song_time));

        // Runs the rest of the lifecycle down to destroy before any time passes.
        controller.pause().stop().destroy();
        // One second covers the 1000 ms preparation and any refresh task that was still queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric reports Duration.ZERO when the main looper has nothing scheduled, so no
        // refresh task re-posted itself after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aPlayerErrorShowsTheWarningIcon() throws Exception {
        Intent intent = songsIntent(0);
        Song song = ((ArrayList<Song>) intent.getSerializableExtra("LIST")).get(0);
        // ShadowMediaPlayer throws this IOException when that address is set as the player's data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getUrl()), new IOException("unreadable"));
        ActivitySong player = Robolectric.buildActivity(ActivitySong.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The play button shows the warning icon instead of pause.
        assertEquals(R.drawable.svg_warning, icon(player, R.id.btn_play_image));
    }
}
