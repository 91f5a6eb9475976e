/*
 * Watches scrolling through a LinearLayoutManager and asks the subclass for the next page once the
 * last visible row is within two rows of the end. The page number and the loading flag live only
 * here, and the caller sets both back through reset.
 */
package com.brideto.raajje.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the last rows of the list come into view and no load is pending. The
 * pending flag stays set until reset is called. A GridLayoutManager is a LinearLayoutManager too.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // How many rows before the end start the next load.
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // The layout manager's count of items, read again on each scroll event.
        int totalItemCount = layoutManager.getItemCount();
        // With 10 items, a last visible position of 8 gives 8 + 2 = 10 >= 10 and loads; position 7
        // gives 9 and waits. An empty list never loads.
        if (!loading && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            // The page is raised before the call, so starting from 0 the first request is for page
            // 1.
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /**
     * The caller sets loading back to false here once a page has arrived, or sets both values when
     * a list starts over.
     */
    public void reset(int page, boolean loading) {
        this.currentPage = page;
        this.loading = loading;
    }

    public abstract void onLoadMore(int page);
}
