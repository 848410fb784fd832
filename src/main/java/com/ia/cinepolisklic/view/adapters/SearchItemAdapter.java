/*
 * Shows mixed search suggestions: section headers, movies, and entries for people or genres. Each
 * SearchItem is drawn from its icon and name. A null slug marks a header, which is drawn in yellow
 * with its icon showing and a smaller indent. isStars is shared between binds. It turns true once
 * any movie row is bound and only resetStars sets it back, so the separator above the "actors and
 * directors" header depends on a movie row having been bound first. A click tells the dialog
 * listener, then opens the movie detail or the people/genre list.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.models.SearchItem;

import java.util.List;

public class SearchItemAdapter extends
        RecyclerView.Adapter<SearchItemAdapter.ViewHolder> {

    private Context mContext;
    List<SearchItem> mSearchItemList;
    /**
     * Set by any bind of a movie row and never cleared by binding itself. A new result set should
     * start with resetStars, or a movie seen in an earlier search still counts.
     */
    private boolean isStars;

    public SearchItemAdapter(Context mContext,
                             List<SearchItem> searchItemList) {
        this.mContext = mContext;
        this.mSearchItemList = searchItemList;
    }

    /**
     * Clears the movie-seen flag so the separator logic starts over for a new list of results.
     */
    public void resetStars() {
        isStars = false;
    }

    /**
     * Called without a null check on every row click, so it has to be set through
     * setmCloceDialogSearchListener before the list can be tapped.
     */
    private CloceDialogSearchListener mCloceDialogSearchListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mTitleGenero;
        ImageView mSeparator;
        /**
         * Visibilities as inflated from item_search, taken once per holder, so a recycled row can
         * be put back to its layout defaults before the header logic changes them.
         */
        final int mIconDefaultVisibility;
        final int mSeparatorDefaultVisibility;

        public ViewHolder(View v) {
            super(v);

            mIcon = (ImageView) v.findViewById(R.id.icon);
            mSeparator = (ImageView) v.findViewById(R.id.separator);
            mTitleGenero = (TextView) v.findViewById(R.id.text_name_moview);
            mIconDefaultVisibility = mIcon.getVisibility();
            mSeparatorDefaultVisibility = mSeparator.getVisibility();

        }
    }

    @Override
    public SearchItemAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_search, parent, false);
        return new SearchItemAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchItemAdapter.ViewHolder holder, int position) {

        final SearchItem searchItem = mSearchItemList.get(position);

        if(searchItem.isMovie()) {
            isStars = true;
        }

        holder.mIcon.setImageDrawable(mContext.getResources().getDrawable(searchItem.getIcon()));
        holder.mTitleGenero.setTextColor(mContext.getResources().getColor(R.color.text));
        // Reset both views to their defaults first, because a holder last used for a header may
        // still show a visible icon or separator.
        holder.mIcon.setVisibility(holder.mIconDefaultVisibility);
        holder.mSeparator.setVisibility(holder.mSeparatorDefaultVisibility);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The separator's own params object, so the margins set below change it in place.
        final LinearLayout.LayoutParams layoutParamsSeparator = (LinearLayout.LayoutParams) holder.mSeparator.getLayoutParams();

        // Ordinary rows are indented 80 pixels; setMargins takes raw pixels, not
        // density-independent units.
        layoutParams.setMargins(80, 0, 0, 0);

        // A null slug marks a header row: it is indented less (20 pixels), shows its icon and uses
        // yellow text.
        if(searchItem.getSlug() == null) {
            layoutParams.setMargins(20, 0, 0, 0);
            // Before the row is laid out getWidth returns 0, so on a first bind the separator
            // indent comes out as just 80.
            layoutParamsSeparator.setMargins(holder.mIcon.getWidth() + 80, 20, 0, 10);
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mTitleGenero.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }

        // getNameMovie must not be null here, since equals is called on it.
        if(searchItem.getNameMovie().equals(mContext.getResources()
                .getString(R.string.text_actores_y_directores)) && isStars) {
            holder.mSeparator.setVisibility(View.VISIBLE);
            holder.mSeparator.setLayoutParams(layoutParamsSeparator);
        }

        holder.mTitleGenero.setLayoutParams(layoutParams);

        holder.mTitleGenero.setText(searchItem.getNameMovie());

        holder.mTitleGenero.setOnClickListener(v -> {
            mCloceDialogSearchListener.onClickItem();

            // Movie rows open the detail screen with CLEAR_TOP. Other rows open GeneroAllActivity,
            // with the slug under "stars" and the name as its title.
            if(searchItem.isMovie()) {
                Intent intent = new Intent(new Intent(mContext, DetailMovieActivity.class));
                intent.putExtra("reference", searchItem.getSlug());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, GeneroAllActivity.class);
                intent.putExtra("stars", searchItem.getSlug());
                intent.putExtra("name_genero", searchItem.getNameMovie());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSearchItemList.size();
    }

    public void setmCloceDialogSearchListener(CloceDialogSearchListener cloceDialogSearchListener) {
        this.mCloceDialogSearchListener = cloceDialogSearchListener;
    }

    public interface CloceDialogSearchListener {
        void onClickItem();
    }
}
