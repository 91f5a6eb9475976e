/*
 * Shows songs in a vertical list fed by a paged web API, or, after showSongs, a fixed list handed
 * over by the activity, which stops paging until the next refresh, search or reset. loadSongs
 * builds a listing or search URL, queues a Volley request, and on success appends the parsed
 * songs, each numbered by its 1-based place in the list. displayMode, page, searchQuery, loading
 * and pendingRequest are the state shared by the refresh listener, the scroll listener and the
 * public entry points. Tapping a song opens ActivitySong with the tapped position and the whole
 * current list.
 */
package com.brideto.raajje;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.brideto.raajje.app.AppController;
import com.brideto.raajje.listener.EndlessScrollListener;
import com.brideto.raajje.listener.RecyclerItemClickListener;
import com.brideto.raajje.model.Song;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFragment extends Fragment {

    /**
     * Shared with SongAdapter, and passed whole to ActivitySong when a song is tapped.
     */
    public ArrayList<Song> songs = new ArrayList<>();

    public SongAdapter adapter;
    /**
     * True while a request is queued and unanswered, blocking scroll-triggered loads; null until
     * the first loadSongs call.
     */
    public Boolean loading;
    public int page = 1;
    /**
     * Empty selects the latest-songs listing; loadSongs overwrites it from the activity's search
     * box whenever that box is visible.
     */
    public String searchQuery;

    MaterialProgressBar progressBar;
    LinearLayoutManager layoutManager;
    LinearLayout emptyView;
    SwipeRefreshLayout refreshLayout;
    EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;
    private JsonArrayRequest pendingRequest;
    // "1" while a list handed over through showSongs is shown, so no page is loaded
    private String displayMode;

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Leaving a handed-over list while the search box is visible keeps the current title;
            // otherwise the title returns to LATEST. Either way the mode is cleared, so the
            // loadSongs below actually fetches.
            if(displayMode == "1" && ((ActivityMain) getActivity()).isSearchVisible()){
                displayMode = "";
            } else {
                ((ActivityMain) getActivity()).defaultTitle = "LATEST";
                ((ActivityMain) getActivity()).titleText.setText("LATEST");
                displayMode = "";
            }
            // Page 1 and an emptied list make the reload replace what was shown.
            page = 1;
            adapter.clear();
            loadSongs();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_songs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_song);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        progressBar = (MaterialProgressBar) getActivity().findViewById(R.id.progress_song);
        emptyView = (LinearLayout) getActivity().findViewById(R.id.no_result_song);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_song);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SongAdapter(getActivity(), songs);
        ScaleInAnimationAdapter wrappedAdapter = new ScaleInAnimationAdapter(adapter);
        wrappedAdapter.setDuration(1000);
        wrappedAdapter.setInterpolator(new OvershootInterpolator());
        wrappedAdapter.setFirstOnly(false);
        recyclerView.setAdapter(wrappedAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Sends the tapped position together with the entire current list, whether it was
                // paged in or handed over.
                Intent i = new Intent(getActivity(), ActivitySong.class);
                i.putExtra("pressed_id", position);
                i.putExtra("LIST", songs);
                startActivity(i);
                getActivity().overridePendingTransition(R.animator.trans_left_in, R.animator.trans_left_out);
            }

        }));
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Skips scroll-triggered loads while a request is outstanding, so the same page is
                // not fetched twice.
                if(!loading){
                    loadSongs();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
        searchQuery = "";
        displayMode = "";
        loadSongs();

    }

    public void loadSongs() {

        // While a handed-over list is shown nothing is fetched; only a running pull-to-refresh
        // spinner is stopped.
        if(displayMode == "1"){
            refreshLayout.setRefreshing(false);
        } else {

            // A visible search box takes precedence, and its text replaces searchQuery, so a
            // refresh during a search re-runs that search.
            if(((ActivityMain) getActivity()).isSearchVisible()){
                searchQuery = ((ActivityMain) getActivity()).getSearchText();
            }

            String URL = "";
            // Unlike the album and artist lists this tests isEmpty(); e.g. query "love" on page 3
            // gives /search/3?song=love.
            if(searchQuery.isEmpty()){
                URL = "https://songs.example/api/songs/" + page;
            } else {
                URL = "https://songs.example/api/search/" + page + "?song=" + URLEncoder.encode(searchQuery);
            }

            // The progress bar is skipped during a pull-to-refresh, which has its own spinner.
            if(!refreshLayout.isRefreshing()){
                progressBar.setVisibility(View.VISIBLE);
            }
            JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // Each song is parsed in its own try, so a bad entry is dropped and the rest
                    // still load.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject song_item = response.getJSONObject(i);
                            Song song = new Song();

                            song.setId(song_item.getString("song_id"));
                            song.setFile(song_item.getString("song_file"));
                            song.setName(song_item.getString("song_name"));
                            song.setSubName(song_item.getString("song_sub_name"));
                            song.setMd5(song_item.getString("song_md5"));
                            song.setSize(song_item.getString("song_size"));
                            song.setTime(song_item.getString("song_time"));
                            song.setBit(song_item.getString("song_bit"));
                            song.setArtists(song_item.getString("song_artists"));
                            song.setDownloadTotal(song_item.getString("song_download_total"));
                            song.setDownloadWeek(song_item.getString("song_download_week"));
                            // The number is the 1-based place the song is about to take, computed
                            // before the insert: with 20 songs loaded the next one gets "21". A
                            // skipped entry uses up no number.
                            song.setNumber("" + (songs.size() + 1));
                            song.setArtist(song_item.getString("song_artist"));

                            adapter.insertSong(songs.size(), song);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Advanced only on success; after an error the same page is requested again.
                    page++;
                    scrollListener.reset(0, false);
                    progressBar.setVisibility(View.GONE);
                    updateEmptyView();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    scrollListener.reset(0, false);
                    progressBar.setVisibility(View.GONE);
                    updateEmptyView();
                }
            });
            // Set before queueing; refresh, search and reset call loadSongs directly and rely on
            // the cancellation below instead of this flag.
            loading = true;
            // A page still pending belongs to the list as it was before, so it is dropped.
            if(pendingRequest != null){
                pendingRequest.cancel();
            }
            pendingRequest = request;
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    public void updateEmptyView(){
        // The no-result view shows for an empty list, including an empty list handed to showSongs.
        if(songs.size() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void resetSearch(){
        page = 1;
        searchQuery = "";
        displayMode = "";
        adapter.clear();
        loadSongs();
        ((ActivityMain) getActivity()).defaultTitle = "LATEST";
        if(((ActivityMain) getActivity()).viewPager.getCurrentItem() == 2){
            ((ActivityMain) getActivity()).titleText.setText("LATEST");
        }
    }

    public void showSongs(List<Song> songList){
        // Page and query are reset so that a later refresh, search or reset, which clears
        // displayMode, starts from page 1 of the listing.
        page = 1;
        searchQuery = "";
        // Keeps scrolling and loadSongs from fetching pages on top of this list, and drops a page
        // that is still pending.
        displayMode = "1";
        // Volley does not deliver callbacks for a cancelled request, so the flags its listeners
        // would clear are cleared here; otherwise loading would stay true and block later scroll
        // loads.
        if(pendingRequest != null){
            pendingRequest.cancel();
            loading = false;
            refreshLayout.setRefreshing(false);
        }

        adapter.clear();
        // Numbers start at 1 and follow the given order, so three songs become "1", "2", "3";
        // setNumber is called on the passed Song objects themselves.
        Integer number = 1;
        for (Song s : songList) {
            s.setNumber("" + number);
            adapter.insertSong(songs.size(), s);
            number++;
        }

        // A full refresh follows the individual inserts, and the list then scrolls back to its
        // first row.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        updateEmptyView();
        recyclerView.scrollToPosition(0);
    }

    public void search(String s){
        page = 1;
        // Clearing displayMode leaves handed-over mode so the query is fetched; loadSongs still
        // takes the search box text instead whenever that box is visible.
        displayMode = "";
        searchQuery = s;
        adapter.clear();
        loadSongs();
    }

}
