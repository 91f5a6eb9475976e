/*
 * Drives the download panel of ActivitySong under Robolectric against the server named by the
 * raajje.server property. The tests open the player, press download, advance the main looper by
 * fixed steps and wait on Servers.await for server-side or on-screen results. Between them they
 * cover a granted download written under songBox, a failed download and a name clash, cancelling,
 * and a refused storage permission.
 */
package com.brideto.raajje;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideto.raajje.model.Song;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Depth-first search for a TextView whose text matches exactly; a hidden match returns false
     * for its own branch, so the search goes on through later siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Where a downloaded song is expected: songBox/<name>.mp3 under external storage.
     */
    private static File songFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "songBox/" + name + ".mp3");
    }

    /** The download count that the stand-in server gives for the song. */
    private static int downloads(Song song) throws Exception {
        // Fetches page 1 of songs again on every call and finds the song by song_id, so the test
        // can wait for the count to rise.
        String address = System.getProperty("raajje.server") + "/api/songs/1";
        try (InputStream in = new URL(address).openStream()) {
            JSONArray songs = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < songs.length(); i++) {
                if (songs.getJSONObject(i).getString("song_id").equals(song.getId())) {
                    return songs.getJSONObject(i).getInt("song_download_total");
                }
            }
        }
        // Reached only when no entry on page 1 has the song's id.
        throw new AssertionError("song not served");
    }

    private static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * Idling the main looper after setup lets start-up work finish before the download button is
     * pressed.
     */
    private static ActivitySong openDownload(Intent intent) {
        ActivitySong player = Robolectric.buildActivity(ActivitySong.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        player.findViewById(R.id.btn_download).performClick();
        return player;
    }

    @Test
    public void downloadsTheSongIntoSongBoxAndReturnsToThePlayer() throws Exception {
        Intent intent = PlayerTest.songsIntent(1);
        // Index 1 of the list is the song the intent opens on, so it is the one downloaded.
        Song song = ((ArrayList<Song>) intent.getSerializableExtra("LIST")).get(1);
        // Taken before the button is pressed, so the wait below can check for exactly one more
        // download.
        int counted = downloads(song);
        ActivitySong player = openDownload(intent);
        View panel = player.findViewById(R.id.download_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("SONGBOX DOWNLOADER", PlayerTest.text(player, R.id.text_title));
        assertEquals("Lagoon Night", PlayerTest.text(player, R.id.download_text));
        assertEquals("Harbour Lights", PlayerTest.text(player, R.id.download_sub_text));
        assertEquals(View.GONE, player.findViewById(R.id.download_sub_text_more).getVisibility());
        // Some log line must be written under the "Ads" tag while the panel opens.
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
        // The server's count rises by one before storage permission is granted, so counting
        // doesn't wait for the file to be written.
        Servers.await(() -> {
            try {
                return downloads(song) == counted + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Five seconds on, the player has asked for storage permission and downloader is still
        // null, since nothing can be written yet.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(player.downloader);
        // Five more seconds change nothing: the panel stays open while the permission answer is
        // pending.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        grantStorage();
        // Request code 50 is the one the activity answers; a grant lets the download go ahead.
        player.onRequestPermissionsResult(50, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Servers.await(() -> shows(panel.getRootView(), "Lagoon Night has been downloaded!"));
        assertEquals(100, ((ProgressBar) player.findViewById(R.id.download_progress_view)).getProgress());
        // The saved file must match, byte for byte, what the song's address serves.
        try (InputStream served = new URL(song.getUrl()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(songFile("Lagoon Night").toPath()));
        }
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + songFile("Lagoon Night"), scan.getDataString());

        // Five seconds after success the panel closes and the player title returns.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("SONGBOX PLAYER", PlayerTest.text(player, R.id.text_title));
    }

    @Test
    public void aFailedDownloadIsRemovedAndASongAlreadyThereIsKept() throws Exception {
        Intent intent = PlayerTest.songsIntent(0);
        ArrayList<Song> songs = (ArrayList<Song>) intent.getSerializableExtra("LIST");
        // Points the first song at a path the server doesn't have, so the download fails.
        songs.get(0).setFile(songs.get(0).getUrl().replace("/1.mp3", "/missing.mp3"));
        grantStorage();
        ActivitySong player = openDownload(intent);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Servers.await(() -> shows(player.findViewById(android.R.id.content), "Failed to download Blue Harbour!"));
        // Nothing is left behind after a failed download.
        assertFalse(songFile("Blue Harbour").exists());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.findViewById(R.id.download_view).getVisibility());

        // A one-byte file with the next song's name already exists before its download is tried.
        File there = songFile("Lagoon Night");
        there.getParentFile().mkdirs();
        Files.write(there.toPath(), new byte[] {1});
        player.findViewById(R.id.btn_next).performClick();
        player.findViewById(R.id.btn_download).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shows(player.findViewById(android.R.id.content), "There's already a song named Lagoon Night!"));
        // The length is still 1, so the existing file was neither overwritten nor deleted.
        assertEquals(1, there.length());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.findViewById(R.id.download_view).getVisibility());
    }

    @Test
    public void cancelReturnsToThePlayerAtOnceAndARefusedPermissionIsToldOf() throws Exception {
        // Port 0 binds any free port; the socket never accepts, so the download stays pending
        // until it is cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            Intent intent = PlayerTest.songsIntent(0);
            ((ArrayList<Song>) intent.getSerializableExtra("LIST")).get(0).setFile("http://127.0.0.1:" + silent.getLocalPort() + "/1.mp3");
            grantStorage();
            ActivitySong player = openDownload(intent);
            // Cancelling right away, before any download has started, leaves downloader null.
            player.findViewById(R.id.btn_cancel).performClick();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertNull(player.downloader);

            player.findViewById(R.id.btn_download).performClick();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Cancelling while a download is pending closes the panel at once without waiting for
            // the connection.
            player.findViewById(R.id.btn_cancel).performClick();
            assertEquals(View.GONE, player.findViewById(R.id.download_view).getVisibility());
            assertEquals("SONGBOX PLAYER", PlayerTest.text(player, R.id.text_title));
            // After that cancel, player.downloader.get(1) must return null.
            assertNull(player.downloader.get(1));

            // A denied storage permission must show this toast.
            player.onRequestPermissionsResult(50, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertEquals("Please enable the Write External Storage Permission", ShadowToast.getTextOfLatestToast());
        }
    }
}
