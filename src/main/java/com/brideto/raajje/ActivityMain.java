/*
 * Main screen with a three-page ViewPager of artist, album and song fragments tied to a TabLayout.
 * The title text doubles as the entry point to a search field. A submitted query of three or more
 * characters goes to all three fragments, and a later click clears the results again. The back key
 * steps back to the first page, then closes search, then needs two presses within five seconds to
 * exit. onCreate wires the views, listeners, pager and tabs, and screen-view tracking, before any
 * user event can arrive.
 */
package com.brideto.raajje;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brideto.raajje.model.Song;
import com.brideto.raajje.app.AppController;
import com.github.leonardoxh.customfont.FontText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity {

    public ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Created in setupViewPager; search, resetSearch and showSongs calls assume onCreate has
     * already assigned them.
     */
    private SongFragment songsFragment;
    private AlbumFragment albumsFragment;
    private ArtistFragment artistsFragment;

    private Tracker tracker;

    private LinearLayout searchButton;
    public EditText searchEdit;
    public FontText titleText;
    private ImageView searchIcon;
    /**
     * True only after a query has been submitted; together with the edit field's visibility, it
     * picks the branch the search button takes.
     */
    private Boolean searchActive = false;

    public Typeface typeface;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation blinkAnimation;
    InputMethodManager inputMethodManager;

    /**
     * Indexed in pager order: 0 artists, 1 albums, 2 songs.
     */
    private int[] tabIcons = {
            R.drawable.svg_artist,
            R.drawable.svg_album,
            R.drawable.svg_song
    };

    /**
     * Shown as the title when page 2 (songs) is selected, instead of the tab's own name.
     */
    public String defaultTitle = "LATEST";

    /**
     * "0" means idle and "1" means one back press is pending, for five seconds, before the next
     * press exits.
     */
    String exitArmed = "0";

    /**
     * The order of addFragment calls fixes the page index: artists 0, albums 1, songs 2, matching
     * tabIcons and onPageSelected.
     */
    private void setupViewPager(ViewPager viewPager) {
        albumsFragment = new AlbumFragment();
        artistsFragment = new ArtistFragment();
        songsFragment = new SongFragment();

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(artistsFragment, "ARTISTS");
        adapter.addFragment(albumsFragment, "ALBUMS");
        adapter.addFragment(songsFragment,  "SONGS");

        viewPager.setAdapter(adapter);
    }

    /**
     * Opening gives a blank, focused, enabled field with the keyboard up, and clears searchActive
     * so the next button click submits. Closing restores the title, tells every fragment to reset
     * its search, and hides the keyboard.
     */
    private void setSearchMode(Boolean activate) {
        if (activate) {
            searchEdit.setEnabled(true);
            searchEdit.setText("");
            searchEdit.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchEdit.requestFocus();
            inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            searchIcon.setImageResource(R.drawable.svg_search);
            searchActive = false;
        } else {
            searchEdit.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchActive = false;
            searchIcon.setImageResource(R.drawable.svg_search);
            albumsFragment.resetSearch();
            artistsFragment.resetSearch();
            songsFragment.resetSearch();
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();
        }
    }

    private void setupListeners() {
        // Three cases: field visible and no query yet submits; field visible with a query closes
        // search; field hidden opens search.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchVisible() && !searchActive) {
                    // Detect if enought characthers are typed
                    String txt = getSearchText();
                    // For example, "ab" (length 2) only shows a toast and leaves the field open,
                    // while "abc" is sent to every fragment.
                    if (txt.length() >= 3) {
                        albumsFragment.search(txt);
                        artistsFragment.search(txt);
                        songsFragment.search(txt);
                        searchIcon.setImageResource(R.drawable.svg_search_close);
                        // Locking the field keeps the query fixed while results show; the close
                        // icon and searchActive = true send the next click to
                        // setSearchMode(false).
                        searchEdit.setEnabled(false);
                        searchEdit.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchEdit.clearFocus();
                        searchActive = true;
                    } else {
                        Toast.makeText(getApplicationContext(), "Can you write little longer?", Toast.LENGTH_LONG).show();
                        searchIcon.setImageResource(R.drawable.svg_search);
                    }
                } else if (isSearchVisible() && searchActive) {
                    setSearchMode(false);
                } else {
                    setSearchMode(true);
                }
            }
        });


        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchMode(true);
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down is routed through the button so it follows the same three-way
                // logic; the event is consumed. Key-up and other keys return false and keep normal
                // handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 shows defaultTitle rather than "SONGS"; any other position leaves the
                // title unchanged.
                if (position == 1)
                    titleText.setText("ALBUMS");
                if (position == 0)
                    titleText.setText("ARTISTS");
                if (position == 2)
                    titleText.setText(defaultTitle);

                // While searching, the title is GONE, so the blink runs only when the title is on
                // screen.
                if (!isSearchVisible())
                    titleText.startAnimation(blinkAnimation);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabIcons() {
        // getTabAt returns tabs only after setupWithViewPager has built one per adapter page, so
        // this must run after that call.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    public void showSongs(List<Song> songList) {
        songsFragment.showSongs(songList);
        // If the page actually changes, the page listener sets the title to defaultTitle.
        viewPager.setCurrentItem(2);
    }

    public boolean isSearchVisible() {
        return (searchEdit.getVisibility() == View.VISIBLE);
    }

    public String getSearchText() {
        return searchEdit.getText().toString();
    }

    @Override
    public void onBackPressed() {

        // Back first returns to page 0, then closes an open search, and only then goes through the
        // two-press exit.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if(isSearchVisible()) {
            setSearchMode(false);
        } else {
            if (exitArmed == "0") {
                exitArmed = "1";
                Toast.makeText(getApplicationContext(), "Press again to exit!", Toast.LENGTH_SHORT).show();
                // Runs 5000 ms with 1000 ms ticks that do nothing; onFinish disarms, so only a
                // second press within five seconds reaches the exit branch.
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        exitArmed = "0";
                    }
                }.start();
            } else {
                // Exit
                try {
                    // Ends the app's own process; the calls that follow are each wrapped so that a
                    // thrown exception is ignored.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {}
                finish();
                try {
                    System.exit(0);
                } catch (Exception ex) {}
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept if the package lookup throws; the version becomes part of the screen name sent with
        // the screen-view hit.
        String version = "2.0.5";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {}

        tracker = AppController.getInstance().getTracker();
        tracker.setScreenName("brideTo version " + version);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        fadeInAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        // The font file name is built from a string resource; a value of "Roboto" would load
        // "fonts/Roboto.ttf".
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.app_title_font) + ".ttf");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        titleText = (FontText) findViewById(R.id.text_title);

        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.setTypeface(typeface);

        searchButton = (LinearLayout) findViewById(R.id.btn_search);

        // Listeners are attached before searchIcon and the fragments are assigned; this works
        // because their bodies read those fields only on user events after onCreate.
        setupListeners();

        searchIcon = (ImageView) findViewById(R.id.search_icon);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // A limit of 6 is more than the 3 pages, so all three fragments stay created and every one
        // can take search and resetSearch calls.
        viewPager.setOffscreenPageLimit(6);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        setupTabIcons();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        setupPageListener();

        // Set by hand because onPageSelected does not fire for the initial page 0.
        titleText.setText("ARTISTS");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps fragments and titles in parallel lists filled by addFragment. getPageTitle returns
     * null, so the tabs show only the icons that setupTabIcons sets.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the
            // list.
            return fragments.get(position);
        }

        /**
         * Must be called before setAdapter; the call order decides each fragment's page position.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
