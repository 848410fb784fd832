/*
 * Lists advanced-search results as a column of plain titles, one row per SearchResponse.Contents
 * in the list it was given. Each bind sets the title and a click handler. A click first tells the
 * registered CloseDialogSearchListener, so the owner can close its search dialog, and then opens
 * DetailMovieActivity for that content's slug. The adapter reads the list it was handed and keeps
 * no copy, so changes the caller makes to that list show up on the next bind or notify.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;

import java.util.List;

public class SearchAdvancedItemAdapter extends
        RecyclerView.Adapter<SearchAdvancedItemAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    List<SearchResponse.Contents> mList;

    public SearchAdvancedItemAdapter(Context mContext,
                                     List<SearchResponse.Contents> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    /**
     * Must be set through setCloseDialogSearchListener before any row can be clicked, because the
     * click handler calls it without a null check.
     */
    private CloseDialogSearchListener mCloseDialogSearchListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameMovie;


        public ViewHolder(View v) {
            super(v);

            mNameMovie = (TextView) v.findViewById(R.id.text_name_movie);
        }
    }

    @Override
    public SearchAdvancedItemAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_search_advanced, parent, false);
        return new SearchAdvancedItemAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchAdvancedItemAdapter.ViewHolder holder, int position) {

        final SearchResponse.Contents contentItem = mList.get(position);

        holder.mNameMovie.setText(contentItem.getTitle());

        holder.mNameMovie.setOnClickListener(v -> {
            // The listener is told before the new screen starts, so the dialog is closed first and
            // the detail screen opens over the page beneath it.
            mCloseDialogSearchListener.onClickItem();

            Intent intent = new Intent(new Intent(mContext, DetailMovieActivity.class));
            // DetailMovieActivity gets the content's slug under the "reference" key.
            intent.putExtra("reference", contentItem.getSlug());
            mContext.startActivity(intent);

        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setCloseDialogSearchListener(CloseDialogSearchListener cloceDialogSearchListener) {
        this.mCloseDialogSearchListener = cloceDialogSearchListener;
    }

    public interface CloseDialogSearchListener {
        void onClickItem();
    }
}
