/*
 * Shows one horizontally scrolling row of movies for a reference number, loading them page by page
 * through a presenter. The presenter is built in onActivityCreated, and initView sets up the
 * adapter and the scroll listener. onResume asks for page zero only while the list is empty. Each
 * page arrives in showSendChannel, which appends it and re-arms the scroll listener so that
 * scrolling near the end requests the next page. Taps on price buttons go to a hidden child
 * fragment.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.cinepolis.klic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.presenters.home.GeneroContract;
import com.ia.cinepolisklic.presenters.home.GeneroPresenter;
import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GeneroFragment extends BaseFragment implements GeneroContract.View {
    /**
     * Bundle key for the reference number; newInstance stores it and onCreate reads it back.
     */
    private static String ARG_REFERENCIA = "referencia";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.loading)
    LinearLayout mLoading;
    @BindView(com.ia.cinepolisklic.R.id.loading_scroll)
    LinearLayout mLoadingScroll;
    /**
     * This is still false when initView creates the adapter. showSendChannel later replaces it
     * with the presenter's value and passes it through notifyDataSetChanged.
     */
    private boolean promo;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * This is the item count recorded the last time a page finished loading. The scroll listener
     * compares it with the current count to know when new items have landed.
     */
    private int previousTotal = 0;
    /**
     * True means a page is awaited: the listener will not request another page until the item
     * count grows past previousTotal.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private GeneroContract.GeneroListener mGeneroListener;

    private int mRefencia;

    /**
     * The same list object is given to the adapter in initView. showSendChannel only appends to
     * it, then notifies the adapter.
     */
    private List<ResponseChannel> mResponseChannel = new ArrayList<>();
    private MovieItemAdapter mMovieItemAdapter;
    /**
     * Starts at zero and is raised only by the scroll listener. showLoading treats zero as the
     * first load and shows the full-screen spinner.
     */
    private int mPageIndex = 0;

    public static GeneroFragment newInstance(int referencia) {
        GeneroFragment fragment = new GeneroFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REFERENCIA, referencia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRefencia = getArguments().getInt(ARG_REFERENCIA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list means nothing has loaded yet, so returning to the fragment does not fetch
        // page zero again. If page zero came back empty, every resume asks again.
        if (mResponseChannel.size() < 1) {
            getChannel();
        }
    }

    @Override
    protected int getFragmentLayout() {
        return com.ia.cinepolisklic.R.layout.fragment_genero;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mMovieItemAdapter = new MovieItemAdapter(getActivity(), mResponseChannel, com.ia.cinepolisklic.R.layout.item_pelicula, false, promo, false);
        // The price button does what it does in the genre list: a GeneroFragmentAll that lists
        // nothing (reference 0), added here off screen, shows its quick-rent popup or sign-in.
        GeneroFragmentAll prices = (GeneroFragmentAll) getChildFragmentManager().findFragmentByTag(GeneroFragmentAll.class.getName());
        // The tag lookup finds the child that survived a recreation, so a second copy is not
        // added.
        if (prices == null) {
            prices = GeneroFragmentAll.newInstance(0, null, true, null, true, null, false);
            getChildFragmentManager().beginTransaction().add(prices, GeneroFragmentAll.class.getName()).commit();
        }
        mMovieItemAdapter.setGeneroItemListener(prices);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mMovieItemAdapter);
        scrollListenerRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mGeneroListener is assigned in onActivityCreated, so this relies on that callback having
        // run.
        mGeneroListener.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is made here, before onResume, so getChannel in onResume has a listener to
        // call.
        mGeneroListener = new GeneroPresenter(getActivity(), this, Injection.provideMovieMultimediaRepository(),
                Injection.provideSearchRepository(), Injection.providePaymentMethodRepository());
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        showLoading(state);
    }

    @Override
    public void showProgressPriceIndicator(Boolean state) {

    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        // Only the bottom paging spinner is hidden. The items already shown stay.
        mLoadingScroll.setVisibility(View.GONE);
    }

    @Override
    public void showSendChannel(List<ResponseChannel> responseChannel, boolean promo) {
        this.promo = promo;
        // Pages are appended, so the row grows as a concatenation of every page received.
        mResponseChannel.addAll(responseChannel);
        mMovieItemAdapter.notifyDataSetChanged(promo);
        showLoading(false);

    }

    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse, boolean isClubCineplis) {

    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {

    }

    @Override
    public void showRemoveLoading() {

    }

    @Override
    public void showCanPlay(int mediaId, boolean canplay) {

    }

    @Override
    public void showNetworkError(String errorCode) {

    }

    @Override
    public void showServerError(String errorCode) {

    }

    private void getChannel() {
        final GetChannelRequest request = new GetChannelRequest();
        final GetChannelRequest.Params params = new GetChannelRequest.Params();
        params.setPageIndex(mPageIndex);
        // The page size comes from an integer resource. Together with mPageIndex, it selects the
        // slice that is requested.
        params.setPageSize(getResources().getInteger(com.ia.cinepolisklic.R.integer.pages_number));
        params.setRef(mRefencia);
        request.setHeader(new Header());
        request.setParams(params);
        this.mGeneroListener.getChannel(request);
    }

    // Requests the next page when the list is scrolled near its end
    private void scrollListenerRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                // Example: previousTotal is 0 and loading is true. The first page brings 10 items,
                // so totalItemCount is 10. Since 10 > 0, loading becomes false and previousTotal
                // becomes 10.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 10 items in total, 4 on screen, first visible item at 1. Then 10 − 4 =
                // 6 and 1 + 5 = 6, and 6 ≤ 6, so page 1 is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {

                    mPageIndex++;
                    getChannel();
                    mLoadingScroll.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showLoading(boolean state) {
        // Only the first page replaces the row with the full-screen spinner. Later pages keep the
        // row visible and use the bottom spinner instead.
        if (state && mPageIndex == 0) {
            mLoading.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingScroll.setVisibility(View.GONE);
            // This re-arms the wait: the next request waits until the item count exceeds
            // previousTotal.
            loading = true;
        }
    }
}
