/*
 * Checks the main screen under Robolectric: its three pages with tab icons and a title that
 * follows the page, the search box and how search results and plain lists reload, and the order in
 * which back moves between pages, closes search and exits. Each test gets a fresh ActivityMain
 * after Servers.useShared.
 */
package com.brideto.raajje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;

import com.brideto.raajje.app.AppController;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private ActivityMain main;

    @Before
    public void openMainScreen() throws Exception {
        Servers.useShared();
        main = Servers.mainScreen();
    }

    @Test
    public void showsThreePagesWithIconsAndATitleThatFollowsThePage() {
        // Three pages, each tab with an icon, and a title that changes with the page and animates
        // the change.
        assertEquals(3, main.viewPager.getAdapter().getCount());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals("ARTISTS", main.titleText.getText().toString());
        main.viewPager.setCurrentItem(1);
        assertEquals("ALBUMS", main.titleText.getText().toString());
        assertNotNull(main.titleText.getAnimation());
        main.viewPager.setCurrentItem(2);
        assertEquals("LATEST", main.titleText.getText().toString());
        // Reads the &cd field of the app's one tracker.
        assertEquals("brideTo version 2.0.5", AppController.getInstance().getTracker().get("&cd"));
    }

    @Test
    public void searchLoadsEachPageAndClosingItReloadsThePlainLists() throws Exception {
        // Tapping the title opens search.
        main.titleText.performClick();
        assertTrue(main.isSearchVisible());
        // Two letters are refused with a toast and no search runs.
        main.searchEdit.setText("re");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals("Can you write little longer?", ShadowToast.getTextOfLatestToast());

        main.searchEdit.setText("REEF");
        // Enter on the search field submits just as the search button does.
        main.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ArtistFragment artists = Servers.fragment(main, ArtistFragment.class);
        AlbumFragment albums = Servers.fragment(main, AlbumFragment.class);
        SongFragment songs = Servers.fragment(main, SongFragment.class);
        // All three fragments search together; the test waits until none of them is still loading.
        Servers.await(() -> !artists.loading && !albums.loading && !songs.loading);
        assertEquals(1, artists.artists.size());
        assertEquals("Reef", artists.artists.get(0).getName());
        assertEquals(0, albums.albums.size());
        // An empty result shows that fragment's empty view.
        assertEquals(View.VISIBLE, albums.emptyView.getVisibility());
        assertEquals("Reef Song", songs.songs.get(0).getName());
        assertEquals(1, songs.songs.size());

        // The same button closes search, and the plain lists load again: 3 artists and 10 songs.
        main.findViewById(R.id.btn_search).performClick();
        assertFalse(main.isSearchVisible());
        Servers.await(() -> !artists.loading && !albums.loading && !songs.loading);
        assertEquals(3, artists.artists.size());
        assertEquals(10, songs.songs.size());
    }

    @Test
    public void backGoesToArtistsThenClosesSearchThenExitsOnASecondPress() {
        // Starts from page 2 with search open.
        main.viewPager.setCurrentItem(2);
        main.titleText.performClick();
        // The first back only returns to page 0 and leaves search open; the second closes search.
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(main.isSearchVisible());
        main.onBackPressed();
        assertFalse(main.isSearchVisible());

        ShadowToast.reset();
        // The third back only warns, and the activity keeps running.
        main.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Turns any System.exit into a SecurityException so the test JVM keeps running; every
        // other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            main.onBackPressed();
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(null);
        }
        // The fourth back finishes the activity.
        assertTrue(main.isFinishing());
    }
}
