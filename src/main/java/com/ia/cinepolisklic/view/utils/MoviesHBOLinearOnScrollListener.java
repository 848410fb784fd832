/*
 * Drives paging for a linear list backed by a MovieHBOItemAdapter. Each real scroll compares the
 * visible window with the item count. When the adapter is loading and the window reaches the end,
 * it clears the flag, marks the end and calls the subclass's onLoadMore. Once the item load limit
 * equals the last index, it unmarks the end and removes that last item instead.
 */
package com.ia.cinepolisklic.view.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ia.cinepolisklic.view.adapters.MovieHBOItemAdapter;

public abstract class MoviesHBOLinearOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager mLinearLayoutManager;
    private int mItemLoadLimit;

    public MoviesHBOLinearOnScrollListener(LinearLayoutManager linearLayoutManager, int itemLoadLimit) {
        mLinearLayoutManager = linearLayoutManager;
        mItemLoadLimit = itemLoadLimit;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A scroll of zero in both directions does not count as movement and triggers nothing.
        if (mLinearLayoutManager != null && (dx != 0 || dy != 0)) {
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            // First visible position, so visible count plus this is the index just past the
            // window.
            int pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Paging continues only while the limit is not the last index; when it is, the else
            // branch removes the trailing item at totalItemCount - 1.
            if (((MovieHBOItemAdapter) recyclerView.getAdapter()).isLoading() && mItemLoadLimit != (totalItemCount - 1)) {
                // With first visible 15, 5 children and 20 items, 15 + 5 = 20 >= 20 triggers
                // loading.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    ((MovieHBOItemAdapter) recyclerView.getAdapter()).setLoading(false);
                    ((MovieHBOItemAdapter) recyclerView.getAdapter()).setEndMovies(true);
                    // The flag was cleared first, so repeated scroll events cannot request the
                    // same page twice.
                    onLoadMore();
                }
            } else if (mItemLoadLimit == (totalItemCount - 1)) {
                ((MovieHBOItemAdapter) recyclerView.getAdapter()).setEndMovies(false);
                ((MovieHBOItemAdapter) recyclerView.getAdapter()).removeItem(totalItemCount - 1);
            }
        }
    }

    /**
     * Subclasses load the next page here.
     */
    public abstract void onLoadMore();
}
