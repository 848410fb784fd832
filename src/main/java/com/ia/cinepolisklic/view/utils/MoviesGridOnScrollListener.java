/*
 * Drives paging for a movie grid. On each real scroll it reads item counts from the grid layout
 * manager. When the adapter reports loading and the end is reached, it clears that flag, marks the
 * end and calls onLoadMore, which subclasses implement. When the item load limit equals the last
 * index, it instead unmarks the end and removes the last item. The adapter must be a
 * MovieItemAdapter or each cast throws.
 */
package com.ia.cinepolisklic.view.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;

public abstract class MoviesGridOnScrollListener extends RecyclerView.OnScrollListener {
    private GridLayoutManager mGridLayoutManager;
    private int mItemLoadLimit;

    public MoviesGridOnScrollListener(GridLayoutManager gridLayoutManager, int itemLoadLimit) {
        mGridLayoutManager = gridLayoutManager;
        mItemLoadLimit = itemLoadLimit;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Callbacks with no movement, such as those after a layout pass, are skipped so paging
        // fires only on user scrolls.
        if (mGridLayoutManager != null && (dx != 0 || dy != 0)) {
            int visibleItemCount = mGridLayoutManager.getChildCount();
            int totalItemCount = mGridLayoutManager.getItemCount();
            // Despite its name, this holds the last completely visible position.
            int firstVisibleItem = mGridLayoutManager.findLastCompletelyVisibleItemPosition();
            // A limit equal to the last index means paging is finished, so the trailing item is
            // redrawn instead of loading.
            if (((MovieItemAdapter) recyclerView.getAdapter()).isLoading() && mItemLoadLimit != (totalItemCount - 1)) {
                // With 6 children, last fully visible position 14 and 20 items, 6 + 14 = 20 >= 20,
                // so the next page is requested.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    ((MovieItemAdapter) recyclerView.getAdapter()).setLoading(false);
                    ((MovieItemAdapter) recyclerView.getAdapter()).setEndMovies(true);
                    // The loading flag is cleared before the call, so further scroll events do
                    // nothing here until the adapter's flag is set back to loading.
                    onLoadMore();
                }
            } else if (mItemLoadLimit == (totalItemCount - 1)) {
                ((MovieItemAdapter) recyclerView.getAdapter()).setEndMovies(false);
                ((MovieItemAdapter) recyclerView.getAdapter()).removeItem(totalItemCount - 1);
            }
        }
    }

    /**
     * Subclasses fetch the next page here; it runs on the scroll callback.
     */
    public abstract void onLoadMore();
}
