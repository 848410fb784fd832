/*
 * Drives paging for a linear list of movies backed by a MovieItemAdapter. On each real scroll it
 * checks whether the visible window reaches the last item while the adapter reports loading. It
 * then clears loading, marks the end and calls onLoadMore. Once the item load limit matches the
 * last index, it unmarks the end and drops that final item.
 */
package com.ia.cinepolisklic.view.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;

public abstract class MoviesLinearOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager mLinearLayoutManager;
    private int mItemLoadLimit;

    public MoviesLinearOnScrollListener(LinearLayoutManager linearLayoutManager, int itemLoadLimit) {
        mLinearLayoutManager = linearLayoutManager;
        mItemLoadLimit = itemLoadLimit;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Skips callbacks with zero movement, so only actual scrolling can trigger a load.
        if (mLinearLayoutManager != null && (dx != 0 || dy != 0)) {
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            // First visible position, unlike the grid variant, which uses the last completely
            // visible one.
            int pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // When the limit equals the last index, paging is over and the trailing item is
            // redrawn.
            if (((MovieItemAdapter) recyclerView.getAdapter()).isLoading() && mItemLoadLimit != (totalItemCount - 1)) {
                // With 4 children, first visible 8 and 12 items, 4 + 8 = 12 >= 12, so a load is
                // requested.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    ((MovieItemAdapter) recyclerView.getAdapter()).setLoading(false);
                    ((MovieItemAdapter) recyclerView.getAdapter()).setEndMovies(true);
                    // Loading was already set false, so this call happens once per page until the
                    // adapter is set back to loading.
                    onLoadMore();
                }
            } else if (mItemLoadLimit == (totalItemCount - 1)) {
                ((MovieItemAdapter) recyclerView.getAdapter()).setEndMovies(false);
                ((MovieItemAdapter) recyclerView.getAdapter()).removeItem(totalItemCount - 1);
            }
        }
    }

    /**
     * Subclasses supply the request for the next page.
     */
    public abstract void onLoadMore();
}
