/*
 * Shows channel posters with titles; tapping a poster opens DetailMovieActivity for that channel.
 * In home mode one extra position past the last channel holds a loading footer, whose progress bar
 * depends on isEndMovies and on the list size. Callers add pages through onLoadMore or the add
 * methods and keep the loading flag through its getter and setter.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;

import java.util.List;

public class MovieHBOItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 2;
    private final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 500;
    private List<ResponseChannel> mChannelList;
    private Context mContext;
    private UserLocalData mUserLocalData;
    private boolean mIsList;
    private int mLayoutLoadingFooter = R.layout.progressbar_horizontal_item;
    private int mLayout;
    private boolean isHome;
    private boolean promo;
    /**
     * Not read by the adapter itself, only stored for callers through isLoading and setLoading.
     */
    private boolean loading = true;
    /**
     * Controls whether the footer's progress bar is shown when the footer is bound.
     */
    private boolean isEndMovies = true;

    public MovieHBOItemAdapter(Context context, List<ResponseChannel> channelList, int layout, boolean isList) {
        this.mContext = context;
        this.mChannelList = channelList;
        this.mLayout = layout;
        this.mIsList = isList;
        this.mUserLocalData = new UserLocalData(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutLoadingFooter(), parent, false);
            return new ProgressViewHolder(v);
        }

        // getItemViewType only returns TYPE_ITEM or TYPE_LOADING, so this branch is not reached
        // through it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {

            final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // The footer's bar is visible only while isEndMovies is true. It is hidden anyway when
            // fewer than 9 channels are loaded: for example, 8 channels give a hidden bar whatever
            // isEndMovies is.
            progressViewHolder.mProgressBar.setVisibility(isEndMovies ? View.VISIBLE : View.GONE);
            if (mChannelList.size() < 9) {
                progressViewHolder.mProgressBar.setVisibility(View.GONE);
            }


        } else if (holder instanceof ItemViewHolder) {

            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ResponseChannel channel = mChannelList.get(position);
            itemViewHolder.mTitle.setText(channel.getMediaName());
            GlideApp.with(mContext)
                    .load(channel.getPictures().getmImageCartel())
                    .placeholder(R.drawable.ic_cartel_generico)
                    .centerCrop()
                    .into(itemViewHolder.mImageView);

            MovieHBOItemAdapter adapter = this;
            itemViewHolder.mImageView.setOnClickListener(v -> {
                // Opens the detail screen with the channel's media id and whether it is a movie.
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task.
                Intent detailIntent = new Intent(new Intent(adapter.mContext, DetailMovieActivity.class));
                detailIntent.putExtra("media_id", channel.getMediaID());
                detailIntent.putExtra("is_movie", ResponseChannel.isMovie(channel));
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                adapter.mContext.startActivity(detailIntent);
            });

        }
    }

    @Override
    public int getItemCount() {
        // In home mode one slot is added for the footer: 10 channels give 11 items, with the
        // footer at position 10.
        return isHome ? mChannelList.size() + 1 : mChannelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last channel, and only in home mode, is the footer.
        // Otherwise every position is a channel.
        return (position == mChannelList.size() && isHome) ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * The footer at position - 1 is redrawn. New channels are then appended and loading is set to
     * true.
     */
    public void onLoadMore(List<ResponseChannel> responseChannel, int position) {
        // position - 1 is the footer's old slot when position is the old item count. That slot is
        // only redrawn, then the new channels are appended after it.
        removeItem(position - 1);
        if (responseChannel != null) {
            addListItems(responseChannel);
        }
        setLoading(true);
    }

    /**
     * mChannelList is left unchanged and the row stays, so RecyclerView is only told to redraw it.
     */
    public void removeItem(int position) {
        // Nothing is removed from mChannelList, so the item count is unchanged.
        notifyItemChanged(position);
    }

    public void addItem(int position, ResponseChannel model) {
        mChannelList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Each model is inserted at the current end with its own insert notification, and one full
     * refresh follows. For example, 5 existing items and 3 new ones insert at 5, 6 and 7.
     */
    public void addListItems(List<ResponseChannel> newModels) {
        int increment = mChannelList.size();
        for (ResponseChannel model : newModels) {
            addItem(increment, model);
            increment++;
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Items are appended and the whole list is refreshed.
     */
    public void addAllItems(List<ResponseChannel> chennel) {
        if (chennel != null) {
            mChannelList.addAll(chennel);
            notifyDataSetChanged();
        }
    }

    /**
     * Also records promo before appending and refreshing.
     */
    public void addAllItems(List<ResponseChannel> chennel, boolean promo) {
        this.promo = promo;
        mChannelList.addAll(chennel);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(boolean promo) {
        this.promo = promo;
        notifyDataSetChanged();
    }

    public void setHome(boolean home) {
        isHome = home;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEndMovies(boolean endMovies) {
        isEndMovies = endMovies;
    }

    public int getLayoutLoadingFooter() {
        return mLayoutLoadingFooter;
    }

    /**
     * Read in onCreateViewHolder, so it only affects footer holders created after the change.
     */
    public void setLayoutLoadingFooter(int mLayoutLoadingFooter) {
        this.mLayoutLoadingFooter = mLayoutLoadingFooter;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        ImageView mImageView;

        public ItemViewHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.cartel_movie);
            mTitle = (TextView) v.findViewById(R.id.title_movie);
        }

    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar mProgressBar;

        public ProgressViewHolder(View v) {
            super(v);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
