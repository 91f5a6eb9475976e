/*
 * Checks the three list pages of the main screen under Robolectric against catalogs served by
 * Servers. The tests tap rows to open an artist's or album's songs or the player, page songs by
 * scrolling, refresh lists, and check which of several overlapping requests ends up shown. They
 * also cover an item with a missing key and a request that fails after the server is stopped.
 */
package com.brideto.raajje;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideto.raajje.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void artistCardsShowNameAndImageAndATapShowsTheArtistsSongs() throws Exception {
        Servers.useShared();
        ActivityMain main = Servers.mainScreen();
        ArtistFragment artists = Servers.fragment(main, ArtistFragment.class);
        // Three artists, with the first card's name shown in upper case and its image loaded
        // later.
        assertEquals(3, artists.artists.size());
        View card = artists.layoutManager.findViewByPosition(0);
        assertEquals("AINA", ((TextView) card.findViewById(R.id.artist_name)).getText().toString());
        Servers.await(() -> ((ImageView) card.findViewById(R.id.image)).getDrawable() != null);

        // Tapping artist 1 moves to page 2 with the artist's name as title and four songs numbered
        // from "1".
        Servers.tap((RecyclerView) main.findViewById(R.id.rv_artist), 1);
        SongFragment songs = Servers.fragment(main, SongFragment.class);
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals("REEF", main.titleText.getText().toString());
        assertEquals(4, songs.songs.size());
        assertEquals("Coral Road", songs.songs.get(0).getName());
        assertEquals("1", songs.songs.get(0).getNumber());
        assertEquals("4", songs.songs.get(3).getNumber());
    }

    @Test
    public void aTapOnAnAlbumShowsItsSongs() throws Exception {
        Servers.useShared();
        ActivityMain main = Servers.mainScreen();
        main.viewPager.setCurrentItem(1);
        // Tapping album 2 shows its four songs with the album's name as title.
        Servers.tap((RecyclerView) main.findViewById(R.id.rv_album), 2);
        assertEquals("ISLANDS", main.titleText.getText().toString());
        List<Song> songs = Servers.fragment(main, SongFragment.class).songs;
        assertEquals(4, songs.size());
        assertEquals("Northern Atoll", songs.get(0).getName());
    }

    @Test
    public void songsArePagedByScrollingRefreshedFromPageOneAndOpenThePlayer() throws Exception {
        Servers.useShared();
        ActivityMain main = Servers.mainScreen();
        SongFragment songs = Servers.fragment(main, SongFragment.class);
        assertEquals(10, songs.songs.size());
        // After the first ten songs, page reads 2.
        assertEquals(2, songs.page);

        // Scrolling past the end loads the next page: two more songs, numbered on from "11".
        songs.layoutManager.scrollToPosition(9);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_song);
        list.scrollBy(0, 2000);
        Servers.await(() -> songs.songs.size() == 12 && !songs.loading);
        assertEquals("11", songs.songs.get(10).getNumber());
        assertEquals("Last Ferry", songs.songs.get(11).getName());

        // Set to something else so the refresh can be seen to put back "LATEST" along with the
        // first ten songs.
        main.defaultTitle = "AINA";
        songs.refreshListener.onRefresh();
        Servers.await(() -> !songs.loading);
        assertEquals("LATEST", main.defaultTitle);
        assertEquals(10, songs.songs.size());
        assertEquals("Blue Harbour", songs.songs.get(0).getName());

        main.viewPager.setCurrentItem(2);
        list.scrollToPosition(0);
        // Idling lets the layout run after scrollToPosition, so row 1 is on screen to be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Servers.tap(list, 1);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySong.class.getName(), player.getComponent().getClassName());
        // The player starts on the tapped row and receives the whole list of ten.
        assertEquals(1, player.getIntExtra("pressed_id", -1));
        assertEquals(10, ((List<?>) player.getSerializableExtra("LIST")).size());
    }

    @Test
    public void aNewListDropsThePagePendingForTheOldOneAndClosingSearchReloadsTheLatestSongs() throws Exception {
        Servers.useShared();
        ActivityMain main = Servers.mainScreen();
        ArtistFragment artists = Servers.fragment(main, ArtistFragment.class);
        AlbumFragment albums = Servers.fragment(main, AlbumFragment.class);
        SongFragment songs = Servers.fragment(main, SongFragment.class);
        // A copy, so that later changes to songs.songs can't alter the three handed over.
        List<Song> handed = new ArrayList<>(songs.songs.subList(0, 3));
        artists.refreshListener.onRefresh();
        albums.refreshListener.onRefresh();
        songs.refreshListener.onRefresh();
        artists.search("REEF");
        albums.search("TIDES");
        // Refreshes, then searches, then a handed list are all started before any answer arrives;
        // the later request must win each time.
        main.showSongs(handed);
        Servers.await(() -> !artists.loading && !albums.loading);
        // Gives late answers to the earlier refreshes time to arrive; they must not replace the
        // search results or the three handed songs.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, artists.artists.size());
        assertEquals(1, albums.albums.size());
        assertEquals(3, songs.songs.size());

        main.viewPager.setCurrentItem(0);
        main.titleText.performClick();
        // Back closes search, and the song page loads the latest ten again.
        main.onBackPressed();
        Servers.await(() -> !songs.loading);
        assertEquals(10, songs.songs.size());
    }

    @Test
    public void anItemWithAMissingKeyIsSkippedAlone() throws Exception {
        // Only the first artist loses its artist_description key.
        Servers.useCatalog(catalog -> catalog.getJSONArray("artists").getJSONObject(0).remove("artist_description"));
        ActivityMain main = Servers.mainScreen();
        ArtistFragment artists = Servers.fragment(main, ArtistFragment.class);
        // Only that artist is skipped: two remain and the first is "Reef".
        assertEquals(2, artists.artists.size());
        assertEquals("Reef", artists.artists.get(0).getName());
    }

    @Test
    public void aFailedRequestKeepsTheListAndPageAndShowsTheEmptyViewOnlyWhenNothingLoaded() throws Exception {
        StandInServer server = Servers.useCatalog(catalog -> { });
        ActivityMain main = Servers.mainScreen();
        SongFragment songs = Servers.fragment(main, SongFragment.class);
        AlbumFragment albums = Servers.fragment(main, AlbumFragment.class);
        // Stopped after the first lists have loaded, so every later request fails.
        server.stop();

        songs.loadSongs();
        Servers.await(() -> !songs.loading);
        // A failed next page keeps the ten songs and page 2, and the empty view stays hidden.
        assertEquals(10, songs.songs.size());
        assertEquals(2, songs.page);
        assertEquals(View.GONE, songs.emptyView.getVisibility());

        albums.refreshListener.onRefresh();
        Servers.await(() -> !albums.loading);
        // A failed refresh leaves nothing loaded, page 1, and the empty view shown.
        assertEquals(0, albums.albums.size());
        assertEquals(1, albums.page);
        assertEquals(View.VISIBLE, albums.emptyView.getVisibility());
    }
}
