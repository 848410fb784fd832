/*
 * Shows a vertical list of genre rows. Each bind gives the row a new horizontal MovieItemAdapter,
 * and getChannel fills it from the chennels cache or from the repository. Further pages are
 * requested through GeneroItemListener from a scroll listener that keeps its own page counter. The
 * promo flag is shared by all rows: a response's extras set it, and it is then passed to inner
 * adapters created on later binds. When a load fails, the row shows an error panel with a retry
 * button, and a row can be removed depending on an application-wide flag.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.ExtrasGetChannel;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.MoviesLinearOnScrollListener;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Each row is one genre with its own horizontal list of channels. The first page for a row is
 * fetched once, cached by genre reference, and reused when the row is bound again.
 */
public class GeneroItemAdapter extends RecyclerView.Adapter<GeneroItemAdapter.ViewHolder> implements MovieItemAdapter.GeneroItemListener {

    /**
     * Index into the response's extras list. Only the first extra is read to decide promo.
     */
    private static final int POS_PROMO = 0;
    Context mContext;
    /**
     * Must be set through setGeneroItemListener before use: it is called without a null check for
     * offline "ver más" taps, page requests and popup menus.
     */
    GeneroItemListener mGeneroItemListener;
    private List<ResponseChannelBySelection> mGeneros;
    /**
     * Keyed by genre reference, not by adapter position. It holds the first page loaded for that
     * row.
     */
    private Map<Integer, List<ResponseChannel>> chennels;
    private MovieMultimediaRepository mMovieMultimediaRepository;


    /**
     * One flag for the whole adapter, false until a response with extras arrives. It is read when
     * new inner adapters are created and when cached items are replayed, so one row's response
     * affects how later rows are built.
     */
    private boolean promo;

    public GeneroItemAdapter(Context mContext, List<ResponseChannelBySelection> mGeneros, MovieMultimediaRepository movieMultimediaRepository) {
        this.mContext = mContext;
        this.mGeneros = mGeneros;
        this.mMovieMultimediaRepository = movieMultimediaRepository;
        chennels = new HashMap<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genero, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a constant view type lets any holder be reused for any
        // genre.
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A recycled holder may still show the error panel or loaded state of the genre it held
        // before. The loading state is restored first.
        holder.mLoading.setVisibility(View.VISIBLE);
        holder.mErrorNetwork.setVisibility(View.GONE);

        final ResponseChannelBySelection genero = mGeneros.get(position);

        holder.mTitleGenero.setText(genero.getName());
        List<ResponseChannel> tmpListMovies = new ArrayList<>();
        holder.mRecyclerView.setHasFixedSize(true);

        // A fresh inner adapter with an empty list is made on every bind, so a reused holder never
        // shows the channels of the genre it held before. It also lets the response check in
        // getChannel tell stale results apart.
        MovieItemAdapter movieItemAdapter = new MovieItemAdapter(mContext, tmpListMovies, R.layout.item_pelicula, false, promo, false);
        movieItemAdapter.setGeneroItemListener(this);
        movieItemAdapter.setHome(Utils.isNetworkAvailableCompat(mContext));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.mRecyclerView.setLayoutManager(linearLayoutManager);
        holder.mRecyclerView.setAdapter(movieItemAdapter);

        GeneroItemAdapter adapter = this;

        // When online, logs the genre and opens GeneroAllActivity with the genre's reference, name
        // and source. When offline, it only reports the error through the listener.
        holder.mBtnVerMas.setOnClickListener(v -> {
            if (Utils.isNetworkAvailableCompat(mContext)) {
                FirebaseAnalyticsKlic.newInstance(adapter.mContext).trackEvent(ConstantsFirebaseAnalytics.Events.GENERO,
                        genero.getName());
                Intent intent = new Intent(mContext, GeneroAllActivity.class);
                intent.putExtra("reference", genero.getRef());
                intent.putExtra("name_genero", genero.getName());
                intent.putExtra("source", genero.getSource());
                mContext.startActivity(intent);
            } else {
                mGeneroItemListener.showMessageError(mContext.getString(R.string.error_network));
            }
        });
        // Fills the row from the cache if this genre was loaded before, otherwise starts a
        // request.
        getChannel(holder, genero.getRef(), linearLayoutManager, movieItemAdapter, position, genero.getSource());

        // Retry reuses the same inner adapter. The cache is written only on success, so after a
        // failure this always sends a new request.
        holder.mReintentar.setOnClickListener(v -> {
            holder.mErrorNetwork.setVisibility(View.GONE);
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mRecyclerView.setVisibility(View.GONE);
            getChannel(holder, genero.getRef(), linearLayoutManager, movieItemAdapter, position, genero.getSource());
        });
    }

    /**
     * Shows the first page of genre ref in the holder and sets up paging. The cache path runs
     * synchronously. The network path updates the holder only if it still shows movieItemAdapter
     * when the response arrives. pos and source come from the bind and are captured by the
     * callbacks.
     */
    private void getChannel(ViewHolder holder, int ref, LinearLayoutManager linearLayoutManager, MovieItemAdapter movieItemAdapter, final int pos, String source) {
        // Genres whose request failed, or whose response was dropped as stale, have no entry here
        // and are fetched again.
        List<ResponseChannel> channelList = chennels.get(ref);
        if (channelList != null) {
            holder.mLoading.setVisibility(View.GONE);
            holder.mRecyclerView.setVisibility(View.VISIBLE);
            if (promo) {
                movieItemAdapter.addAllItems(channelList, promo);
            } else {
                movieItemAdapter.addAllItems(channelList);
            }
            // A one-element array so the anonymous listener can change it. It starts at 0 because
            // page 0 is already shown, so the first onLoadMore asks for page 1, then 2, and so on.
            // The counter restarts at 0 on every bind.
            final int[] currentPage = {0};
            // The first channel's total item count limits paging. An empty cached list adds no
            // listener.
            holder.mRecyclerView.clearOnScrollListeners();
            if (!channelList.isEmpty()) {
                holder.mRecyclerView.addOnScrollListener(new MoviesLinearOnScrollListener(linearLayoutManager, channelList.get(0).getTotalItems()) {
                    @Override
                    public void onLoadMore() {
                        // When offline the counter is not advanced, so the same page is asked for
                        // again on the next trigger.
                        if (Utils.isNetworkAvailableCompat(mContext)) {
                            currentPage[0] = currentPage[0] + 1;
                            mGeneroItemListener.showSendInfoMoviesForRef(ref, currentPage[0], holder.mRecyclerView, source);
                        }
                    }
                });
            }
        } else {

            GetChannelRequest request = new GetChannelRequest();
            GetChannelRequest.Params params = new GetChannelRequest.Params();
            // The first request always asks for page 0. The page size comes from the pages_number
            // integer resource.
            params.setPageIndex(0);
            params.setPageSize(mContext.getResources().getInteger(R.integer.pages_number));
            params.setRef(ref);
            params.setSource(source);
            request.setHeader(new Header());
            request.setParams(params);

            Observable<GetChannelResponse> observable = mMovieMultimediaRepository.getChannel(request);

            GeneroItemAdapter adapter = this;

            observable.subscribe(channel -> {
                        // If the holder was rebound to another genre meanwhile, its adapter
                        // differs. The response is then ignored entirely and is not cached.
                        if (holder.mRecyclerView.getAdapter() != movieItemAdapter) return;
                        holder.mLoading.setVisibility(View.GONE);
                        holder.mRecyclerView.setVisibility(View.VISIBLE);

                        if (channel.getExtras() != null) {
                            // Only when extras are present: the first entry sets the shared promo
                            // flag before the items are added with it.
                            ExtrasGetChannel extras = channel.getExtras().get(POS_PROMO);
                            promo = extras.isPromo();
                            movieItemAdapter.addAllItems(channel.getResponseChannels(), promo);
                        } else {
                            movieItemAdapter.addAllItems(channel.getResponseChannels());
                        }

                        // Cached after the items are added, so the next bind for this genre
                        // skips the request.
                        chennels.put(ref, channel.getResponseChannels());
                        // Same paging scheme as the cache path: page 0 is loaded, and scrolling
                        // requests pages 1, 2, and so on.
                        final int[] currentPage = {0};
                        // An empty response list adds no listener.
                        holder.mRecyclerView.clearOnScrollListeners();
                        if (!channel.getResponseChannels().isEmpty()) {
                            holder.mRecyclerView.addOnScrollListener(new MoviesLinearOnScrollListener(linearLayoutManager, channel.getResponseChannels().get(0).getTotalItems()) {
                                @Override
                                public void onLoadMore() {
                                    if (Utils.isNetworkAvailableCompat(mContext)) {
                                        currentPage[0] = currentPage[0] + 1;
                                        mGeneroItemListener.showSendInfoMoviesForRef(ref, currentPage[0], holder.mRecyclerView, source);
                                    }
                                }
                            });
                        }
                        movieItemAdapter.notifyDataSetChanged();
                    },

                    throwable -> {
                        // The error panel replaces both the spinner and the list. Its retry button
                        // calls getChannel again.
                        holder.mLoading.setVisibility(View.GONE);
                        holder.mRecyclerView.setVisibility(View.GONE);
                        holder.mErrorNetwork.setVisibility(View.VISIBLE);
                        // A CinepolisNetworkException's own message is shown as is. Any other
                        // error shows the generic network message formatted with code Error113.
                        if (throwable instanceof CinepolisNetworkException) {
                            holder.mMsgError.setText(throwable.getMessage());
                        } else {
                            holder.mMsgError.setText(CodeErros.Code.Error113.getFormatStr(mContext.getString(R.string.error_network)));
                        }
                        // The flag lives on the application object, so once any failure has
                        // removed a row, later failures leave rows in place until something resets
                        // it. pos is the position captured when this row was bound.
                        if (!((KlicApplication) mContext.getApplicationContext()).isRemove()) {
                            mGeneros.remove(pos);
                            adapter.notifyItemRemoved(pos);
                            ((KlicApplication) mContext.getApplicationContext()).setRemove(true);
                        }
                    });
        }
    }


    @Override
    public int getItemCount() {
        return mGeneros.size();
    }

    public void setGeneroItemListener(GeneroItemListener generoItemListener) {
        mGeneroItemListener = generoItemListener;
    }

    @Override
    public void onPopUpmenu(int mediaID, String genre, View v, boolean isMovie) {
        // Forwards the inner adapter's popup request unchanged to the outer listener.
        mGeneroItemListener.onPopUpmenu(mediaID, genre, v, isMovie);
    }

    /**
     * Implemented by the screen that owns this adapter. It loads further pages into the given
     * RecyclerView and shows errors and popup menus.
     */
    public interface GeneroItemListener {
        void showSendInfoMoviesForRef(int id, int currentPage, RecyclerView recyclerView, String source);

        void showMessageError(String error);

        void onPopUpmenu(int mediaID, String genre, View v, boolean isMovie);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleGenero;
        RecyclerView mRecyclerView;
        TextView mBtnVerMas;
        LinearLayout mLoading, mErrorNetwork;
        TextView mMsgError;
        Button mReintentar;

        public ViewHolder(View v) {
            super(v);
            mTitleGenero = (TextView) v.findViewById(com.cinepolis.klic.R.id.text_title_genero);
            mBtnVerMas = (TextView) v.findViewById(com.cinepolis.klic.R.id.text_ver_mas_peliculas);
            mRecyclerView = (RecyclerView) v.findViewById(com.cinepolis.klic.R.id.recycler_view);
            mLoading = (LinearLayout) v.findViewById(com.cinepolis.klic.R.id.loading);
            mErrorNetwork = (LinearLayout) v.findViewById(com.cinepolis.klic.R.id.network_error_layout);
            mMsgError = (TextView) v.findViewById(com.cinepolis.klic.R.id.networkMessageError);
            mReintentar = (Button) v.findViewById(com.cinepolis.klic.R.id.networkRetryBtn);
        }
    }
}
