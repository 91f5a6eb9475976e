/*
 * Shows albums from a paged web API in a three-column grid, appending one page per request as the
 * user scrolls, and replaces the list on pull-to-refresh or when a search is started or reset.
 * onActivityCreated wires the views, the adapter and the scroll listener and then fetches page 1.
 * loadAlbums builds the listing or search URL, queues a Volley request and, on success, parses
 * each album with its songs and appends it through the adapter. The albums list is shared with
 * AlbumAdapter, and page, searchQuery, loading and pendingRequest carry the paging state between
 * calls.
 */
package com.brideto.raajje;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.brideto.raajje.model.Album;
import com.brideto.raajje.model.Song;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment {

    /**
     * The same list object the adapter reads and mutates, so its size here is the adapter's item
     * count.
     */
    public List<Album> albums = new ArrayList<>();

    public AlbumAdapter adapter;
    /**
     * True from queueing a request until its response or error arrives, and onLoadMore skips
     * loading while it is true; null until the first loadAlbums call.
     */
    public Boolean loading;
    /**
     * Next page to request, starting at 1 and advanced only after a successful response.
     */
    public int page = 1;
    public Boolean searching;
    /**
     * Empty selects the plain album listing; any other value is sent as the album search term.
     */
    public String searchQuery;

    MaterialProgressBar progressBar;
    GridLayoutManager layoutManager;
    LinearLayout emptyView;
    SwipeRefreshLayout refreshLayout;
    EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * The most recently queued request, kept so that the next loadAlbums can cancel it.
     */
    private JsonArrayRequest pendingRequest;

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Page 1 and an emptied list come first, so the fresh results replace the old ones
            // instead of being appended after them.
            page = 1;
            adapter.clear();
            loadAlbums();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_album);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        progressBar = (MaterialProgressBar) getActivity().findViewById(R.id.progress_album);
        emptyView = (LinearLayout) getActivity().findViewById(R.id.no_result_album);

        // Three columns; this same manager is also handed to the endless scroll listener.
        layoutManager = new GridLayoutManager(this.getActivity(), 3);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rv_album);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AlbumAdapter(getActivity(), albums);
        ScaleInAnimationAdapter wrappedAdapter = new ScaleInAnimationAdapter(adapter);
        wrappedAdapter.setDuration(1000);
        wrappedAdapter.setInterpolator(new OvershootInterpolator());
        wrappedAdapter.setFirstOnly(false);
        recyclerView.setAdapter(wrappedAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the shared albums list directly, and the album's
                // songs and upper-cased name go to the activity.
                Album album = albums.get(position);
                ((ActivityMain) getActivity()).defaultTitle = album.getName().toUpperCase();
                ((ActivityMain) getActivity()).showSongs(album.getSongs());
            }
        }));
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Skips a scroll-triggered load while a request is in flight, so one page is not
                // requested twice.
                if(!loading){
                    loadAlbums();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
        searching = false;
        searchQuery = "";
        // searchQuery is set to "" before the first load so that loadAlbums picks the listing URL.
        loadAlbums();

    }

    public void loadAlbums() {

        String URL = "";
        // The listing URL is used when searchQuery is the "" literal assigned in onActivityCreated
        // and resetSearch; otherwise the search endpoint gets the page and the URL-encoded query,
        // e.g. page 2 and "a b" give /search/2?album=a+b.
        if(searchQuery == ""){
            URL = "https://songs.example/api/albums/" + page;
        } else {
            URL = "https://songs.example/api/search/" + page + "?album=" + URLEncoder.encode(searchQuery);
        }

        // A pull-to-refresh already shows its own spinner, so the progress bar is shown only for
        // other loads.
        if(!refreshLayout.isRefreshing()){
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonArrayRequest request = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // Each item is parsed in its own try, so a missing key or bad value drops only
                // that album while the rest are still added.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject album_item = response.getJSONObject(i);
                        Album album = new Album();

                        album.setId(album_item.getString("album_id"));
                        album.setName(album_item.getString("album_name"));
                        album.setImage(album_item.getString("album_image"));
                        album.setDescription(album_item.getString("album_description"));

                        // The songs field is read as text and parsed again as a JSON array; each
                        // entry becomes a Song with the same string fields.
                        JSONArray song_array = new JSONArray(album_item.getString("album_songs"));
                        List<Song> album_songs = new ArrayList<>();
                        for (int y = 0; y < song_array.length(); y++) {
                            JSONObject song_item = song_array.getJSONObject(y);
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
                            song.setArtist(song_item.getString("song_artist"));

                            album_songs.add(song);
                        }
                        album.setSongs(album_songs);
                        // Appends at the end, which insertAlbum accepts because position equals
                        // size.
                        adapter.insertAlbum(albums.size(), album);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Advanced only on success, so after a failed request the same page is asked for
                // again. Example: page 1 succeeds, page becomes 2, and the next scroll load
                // requests /albums/2.
                page++;
                scrollListener.reset(0, false);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the same flags and indicators as the success path but leaves page and the
                // list as they were.
                loading = false;
                refreshLayout.setRefreshing(false);
                scrollListener.reset(0, false);
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
            }
        });
        // Set before queueing, so scroll events during the request are ignored by onLoadMore;
        // refresh and search call loadAlbums directly and rely on the cancellation below.
        loading = true;
        // A page still pending belongs to the list as it was before, so it is dropped.
        if(pendingRequest != null){
            pendingRequest.cancel();
        }
        pendingRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

    public void updateEmptyView(){
        // The no-result view shows whenever the list is empty, e.g. after a search returns an
        // empty array or a refresh whose request fails.
        if(albums.size() > 0){
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void resetSearch(){
        page = 1;
        searchQuery = "";
        searching = false;
        // Clearing before the load lets page 1 of the listing replace the search results.
        adapter.clear();
        loadAlbums();
    }

    /**
     * Starts over at page 1 with the given query; the current list is emptied before the search
     * results arrive.
     */
    public void search(String s){
        page = 1;
        searchQuery = s;
        searching = true;
        adapter.clear();
        loadAlbums();
    }
}
