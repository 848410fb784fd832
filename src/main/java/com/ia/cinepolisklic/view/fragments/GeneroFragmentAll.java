/*
 * Shows a paged, refreshable list of channel items for one reference id, in grid or list form, and
 * runs the rent or buy flow when an item is tapped. newInstance packs the query settings into
 * arguments and onCreate unpacks them. initView builds the adapter and layout manager, and
 * onActivityCreated creates the presenter that every request goes through. getChannel asks for
 * page mPageIndex, and showSendChannel appends each answer to mResponseChannel, the list the
 * adapter reads. A tap goes through onPopUpmenu to a login check, an ownership check in
 * showCanPlay, and then a price request whose popup menu showSendPrices builds.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.movie.GetChannelRequest;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.home.GeneroContract;
import com.ia.cinepolisklic.presenters.home.GeneroPresenter;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.MoviesGridOnScrollListener;
import com.ia.cinepolisklic.view.utils.MoviesLinearOnScrollListener;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, as the host activity's grid/list toggle listener (registered in
 * onAttach) and as the adapter's item-tap listener.
 */
public class GeneroFragmentAll extends BaseFragment implements GeneroContract.View, GeneroAllActivity.ChangeGeneroListener, MovieItemAdapter.GeneroItemListener {

    private static final String TAG = "GeneroFragmentAll";

    private static String ARG_STARS = "stars";
    private static String ARG_REFERENCIA = "referencia";
    private static String ARG_IS_GRID = "is_grid";
    private static String ARG_ORDER_BY = "order_by";
    private static String ARG_IS_DESC = "is_desc";
    private static String ARG_HBO = "ARG_HBO";
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Zero-based page that getChannel requests. The pull-to-refresh listener resets it to 0 and
     * the scroll listeners increment it. Its value when a response arrives decides whether
     * showSendChannel treats the result as the first page or appends it after removing the footer
     * row.
     */
    private int mPageIndex = 0;
    private static String ARG_SOURSE = "source";
    private int mRefencia;
    private String mStars;
    private boolean mIsGrid;
    private boolean mIsDesc;
    private String mOrderBy;
    private String sourse;
    /**
     * Purchase-type codes stored in DataPayment: 0 when the chosen menu title contains "Renta", 1
     * otherwise.
     */
    private static int RENTA = 0;
    private static int COMPRA = 1;
    /**
     * mNameMovie, mViewPopUpMenu, mGenero and mMediaId hold the tapped item from onPopUpmenu until
     * the later ownership and price callbacks use it. A second tap before those callbacks arrive
     * overwrites them.
     */
    private String mNameMovie;
    private View mViewPopUpMenu;
    private static String CLUBCINEPOLIS = "CLUBCINEPOLIS";
    /**
     * Picks the snackbar text in showCanPlay: false shows the series string, true shows the movie
     * string.
     */
    private boolean mGenero;


    @BindView(R.id.loading)
    LinearLayout mLoading;

    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.network_error_layout)
    ConstraintLayout networkErrorLayout;

    @BindView(R.id.networkMessageError)
    TextView netMessage;

    @BindView(R.id.networkAcceptBtn)
    Button netAcceptBtn;

    @BindView(R.id.serverMessageError)
    TextView servMessage;

    @BindView(R.id.serverAcceptBtn)
    Button servAcceptBtn;

    @BindView(R.id.server_error_layout)
    ConstraintLayout serverErrorLayout;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Never assigned in this class, so each adapter is built with false. The presenter's promo
     * value reaches the adapter only through notifyDataSetChanged in showSendChannel.
     */
    private boolean promo;
    /**
     * Total item count read from the first element of the first page and passed to the scroll
     * listeners as their load limit. It is 0 when that page came back empty.
     */
    private int mItemLoadLimit;
    /**
     * One list instance that every adapter built here shares and that is never reassigned.
     * Clearing or appending to it changes what the adapter shows once the adapter is notified.
     */
    private List<ResponseChannel> mResponseChannel = new ArrayList<>();
    private GeneroContract.GeneroListener mGeneroListener;
    private MovieItemAdapter mMovieItemAdapter;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mlinearLayoutManager;
    private UserLocalRepository mUserLocalRepository;
    private boolean isRenta = Boolean.TRUE;
    private int mMediaId;
    private ProgressDialog progressDialog;
    /**
     * Row layout the adapter uses for the trailing loading item that showSendChannel and
     * showRemoveLoading remove from the end.
     */
    private int layoutLoadingFooter = R.layout.progressbar_vertical_item;
    private boolean hbo;
    /**
     * Only the pull-to-refresh listener sets this. The next showSendChannel then clears the old
     * items before adding, and an error callback shows a toast instead of the full error panel.
     * Each of those paths resets it to false.
     */
    private boolean fromRefresh = false;


    /**
     * The arguments are read back in onCreate. orderBy and isDesc become the request's order field
     * and direction. A null or empty stars value later turns on endless scrolling and home mode in
     * the adapter.
     */
    public static GeneroFragmentAll newInstance(int referencia, String stars, boolean isGrid, String orderBy,
                                                boolean isDesc, String sourse, boolean hbo) {
        GeneroFragmentAll fragment = new GeneroFragmentAll();
        Bundle args = new Bundle();
        args.putInt(ARG_REFERENCIA, referencia);
        args.putString(ARG_STARS, stars);
        args.putBoolean(ARG_IS_GRID, isGrid);
        args.putString(ARG_ORDER_BY, orderBy);
        args.putString(ARG_SOURSE, sourse);
        args.putBoolean(ARG_IS_DESC, isDesc);
        args.putBoolean(ARG_HBO, hbo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only for the login check in onPopUpmenu.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
        // Without arguments mRefencia stays 0, and onResume then never requests data.
        if (getArguments() != null) {
            mRefencia = getArguments().getInt(ARG_REFERENCIA);
            mStars = getArguments().getString(ARG_STARS);
            mIsGrid = getArguments().getBoolean(ARG_IS_GRID);
            mOrderBy = getArguments().getString(ARG_ORDER_BY);
            sourse = getArguments().getString(ARG_SOURSE);
            mIsDesc = getArguments().getBoolean(ARG_IS_DESC);
            hbo = getArguments().getBoolean(ARG_HBO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the first page only while nothing is loaded, so returning to the fragment does
        // not fetch again. The presenter exists by now because onActivityCreated runs before
        // onResume.
        if (mResponseChannel.size() < 1 && mRefencia != 0)
            getChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes destruction on to the presenter created in onActivityCreated.
        mGeneroListener.onDestroy();
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_genero_all;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Grid mode uses the alternate item layout when the last newInstance flag is set and the
        // grid item otherwise, with col_number columns. List mode always uses the list item and
        // passes true as the fourth adapter argument, where grid passes false.
        if (mIsGrid) {
            mMovieItemAdapter = new MovieItemAdapter(getActivity(), mResponseChannel,
                    hbo ? R.layout.item_pelicula_hbo : R.layout.item_pelicula_grid, false, promo, hbo);
            // Home mode is off only when a stars value was given. The same emptiness test decides
            // in showSendChannel and onGridList whether endless scrolling is attached.
            if (!TextUtils.isEmpty(mStars))
                mMovieItemAdapter.setHome(false);
            else
                mMovieItemAdapter.setHome(true);
            mMovieItemAdapter.setLayoutLoadingFooter(layoutLoadingFooter);
            mMovieItemAdapter.setGeneroItemListener(this);
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.col_number));
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        } else {
            mMovieItemAdapter = new MovieItemAdapter(getActivity(), mResponseChannel, R.layout.item_pelicula_list,
                    true, promo, hbo);
            mMovieItemAdapter.setHome(true);
            mMovieItemAdapter.setLayoutLoadingFooter(layoutLoadingFooter);
            mMovieItemAdapter.setGeneroItemListener(this);
            mlinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mlinearLayoutManager);
        }
        mRecyclerView.setAdapter(mMovieItemAdapter);
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.yellow));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
        refreshLayout.setOnRefreshListener(() -> {
            Log.d(TAG, "onRefresh: refreshing data");
            // A refresh restarts at page 0 and marks fromRefresh, so the current rows stay visible
            // until the reloaded page replaces them in showSendChannel.
            fromRefresh = true;
            mPageIndex = 0;
            getChannel();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume, the refresh listener, the scroll listeners and item taps all call through this
        // presenter, so it must exist before any of them fire.
        mGeneroListener = new GeneroPresenter(getActivity(), this,
                Injection.provideMovieMultimediaRepository(), Injection.provideSearchRepository(),
                Injection.providePaymentMethodRepository());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a GeneroAllActivity host can trigger onGridList. Under any other host the layout
        // stays as initView set it.
        if (context instanceof GeneroAllActivity) {
            ((GeneroAllActivity) context).setChangeGeneroListener(this);
        }
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        showLoading(state);
    }

    @Override
    public void showProgressPriceIndicator(Boolean state) {
        setProgressPriceState(state);
    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        // The list stays hidden behind the dialog until showLoading(false) or a network error
        // during a refresh makes it visible again.
        mRecyclerView.setVisibility(View.GONE);
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                errorStringResLogin);
        errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
    }

    @Override
    public void showSendChannel(List<ResponseChannel> responseChannel, boolean promo) {
        if (fromRefresh) {
            mResponseChannel.clear();
            fromRefresh = false;
        }
        // For the first page the items are added. When no stars value was given, the scroll
        // listener is also rebuilt so its limit comes from the new first item. Example: after a
        // refresh, the old items are cleared, 18 new ones are added and the listener is reset.
        if (mPageIndex == 0) {
            mResponseChannel.addAll(responseChannel);
            if (TextUtils.isEmpty(mStars))
                scrollListenerRecyclerView();
        } else {
            // For later pages the last adapter row is the loading footer. It is redrawn before the
            // new items are appended.
            mMovieItemAdapter.removeItem(mMovieItemAdapter.getItemCount() - 1);
            mMovieItemAdapter.setLoading(true);
            mResponseChannel.addAll(responseChannel);
        }
        // After notifying the adapter, the full-screen loader is hidden, the list is shown and the
        // refresh spinner is stopped.
        mMovieItemAdapter.notifyDataSetChanged(promo);
        showLoading(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {

        // Without a method list, or when no method's type equals the type constant declared above,
        // the add dialog is shown with its flag set. When any method matches, the other dialog is
        // built from the JSON of the whole list.
        boolean isClubCinepolis = false;
        Gson gson = new Gson();
        // Serialized before the null check. Gson turns a null list into the text null, but the
        // JSON is used only in the matching branch.
        String gsonMethods = gson.toJson(getPaymentMethodResponse.getResponse().getMethodsList());
        if (getPaymentMethodResponse.getResponse().getMethodsList() == null) {
            PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
            paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
            paymentAddClubCinepolis.setClubCinepolis(true);
        } else {
            for (PaymentMethodListResponse.Response.MethodsItem methodsItem : getPaymentMethodResponse.getResponse().getMethodsList()) {
                // One matching entry is enough, and the flag is never reset inside the loop.
                if (methodsItem.getType().equals(CLUBCINEPOLIS)) {
                    isClubCinepolis = true;
                }
            }
            if (isClubCinepolis) {
                PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, false);
                paymentGetClubCinepolisDialog.show(getActivitySupportFragmentManager(), PaymentGetClubCinepolisDialog.class.getName());
            } else {
                PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
                paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
                paymentAddClubCinepolis.setClubCinepolis(true);
            }
        }
    }

    @Override
    public void showRemoveLoading() {
        // Removes the last adapter row, which is the loading footer while a page is pending. It
        // then sets the adapter's loading flag, as showSendChannel does for later pages.
        mMovieItemAdapter.removeItem(mMovieItemAdapter.getItemCount() - 1);
        mMovieItemAdapter.setLoading(true);
    }

    /**
     * With isClubCineplis set, no menu is shown. A matching price is stored on the application as
     * the pending payment: the "Renta SD" label when renting, the HD label otherwise. isRenta
     * starts as TRUE and is not reassigned anywhere in this class.
     */
    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse, boolean isClubCineplis) {
        if (isClubCineplis) {
            for (ResponsePrice item : getPriceResponse.getResponseList()) {
                // Each matching item overwrites the one stored before it, so the last matching
                // label wins. For example, two labels containing "Renta SD" leave the second one's
                // ppv and price on the application.
                if (item.getButtonLabel().contains("Renta SD") && isRenta) {
                    ((KlicApplication) (getActivity().getApplicationContext())).setNameMovie(mNameMovie);
                    ((KlicApplication) (getActivity().getApplicationContext())).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));
                } else if (item.getButtonLabel().contains("HD") && !isRenta) {
                    ((KlicApplication) (getActivity().getApplicationContext())).setNameMovie(mNameMovie);
                    ((KlicApplication) (getActivity().getApplicationContext())).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));
                }
            }
        } else {
            // The menu is anchored on the view from the last onPopUpmenu call. It lists only
            // labels containing "SD", then a fixed points entry at the end. Example: the labels
            // "Renta SD", "Compra HD" and "Compra SD" give three entries: the two SD labels plus
            // the points entry.
            PopupMenu popupMenu = new PopupMenu(getActivity(), mViewPopUpMenu);
            for (ResponsePrice item : getPriceResponse.getResponseList()) {
                if (item.getButtonLabel().contains("SD")) {
                    popupMenu.getMenu().add(item.getButtonLabel());
                }
            }
            popupMenu.getMenu().add(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((KlicApplication) (getActivity().getApplicationContext())).setCoupon(false);
                    int typePurchase;
                    // Example: the title "Renta SD" gives RENTA (0) and "Compra SD" gives COMPRA
                    // (1). The points entry also gets COMPRA, but it stores payment data only if
                    // some price label has exactly its text.
                    if (item.getTitle().toString().contains("Renta")) {
                        typePurchase = RENTA;
                    } else {
                        typePurchase = COMPRA;
                    }
                    for (ResponsePrice itemPrice : getPriceResponse.getResponseList()) {
                        if (item.getTitle().equals(itemPrice.getButtonLabel())) {
                            ((KlicApplication) (getActivity().getApplicationContext())).setDataPayment(new DataPayment(false, itemPrice.getPpv(), typePurchase, itemPrice.getPrice()));
                        }
                    }
                    if (item.getTitle().equals(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis))) {
                        // Instead of confirming, the points entry asks the presenter for prices
                        // again with a different source string.
                        mGeneroListener.getPrices(mMediaId, "club cinepolis");
                    } else {
                        ((KlicApplication) (getActivity().getApplicationContext())).setNameMovie(mNameMovie);
                        // Other entries open the confirmation dialog with the movie name and the
                        // chosen label. The matching payment data was already stored on the
                        // application above.
                        ConfirmMovieDialog confirmMovieDialog = ConfirmMovieDialog.newInstance(mNameMovie, item.getTitle().toString());
                        confirmMovieDialog.show(getFragmentManager(), ConfirmMovieDialog.class.getName());
                    }
                    // Returning false reports the click to the menu as not handled.
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    public void showCanPlay(int mediaId, boolean canplay) {
        // An owned item only gets a snackbar. Otherwise the price request starts with the
        // "efectivo" source for the item id the adapter reported.
        if (canplay) {
            if (!mGenero)
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_serie)).show();
            else
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_pelicula)).show();
        } else {
            mGeneroListener.getPrices(mediaId, "efectivo");
        }
    }

    @Override
    public void showNetworkError(String errorCode) {
        // During a refresh the current list stays visible and only a toast appears. Otherwise the
        // list is replaced by the network error panel with the given text. In both cases the
        // loader and the refresh spinner are stopped.
        if (fromRefresh){
            mRecyclerView.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        }else{
            mRecyclerView.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            netAcceptBtn.setVisibility(View.VISIBLE);
            netMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showServerError(String errorCode) {
        // The refresh branch leaves the list's visibility as it is and reuses the network error
        // title for its toast. The other branch shows the server panel with the given text.
        if (fromRefresh){
            Toast.makeText(getActivity(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        }else{
            mRecyclerView.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.VISIBLE);
            servAcceptBtn.setVisibility(View.VISIBLE);
            servMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * The accept buttons on both error panels close the host activity instead of retrying.
     */
    @OnClick({R.id.networkAcceptBtn, R.id.serverAcceptBtn})
    public void acceptAction() {
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Builds one page request with a fixed page size of 18, the reference, the order field, "Desc"
     * or "Asc", the source and a new default Header. Example: mPageIndex 2 asks for the third
     * 18-item page, items 36 to 53.
     */
    private void getChannel() {
        GetChannelRequest request = new GetChannelRequest();
        GetChannelRequest.Params params = new GetChannelRequest.Params();
        params.setPageIndex(mPageIndex);
        params.setPageSize(18);
        params.setRef(mRefencia);
        params.setOrderBy(mOrderBy);
        params.setOrderDir(mIsDesc ? "Desc" : "Asc");
        params.setSource(sourse);
        request.setHeader(new Header());
        request.setParams(params);
        mGeneroListener.getChannel(request);
    }

    private void scrollListenerRecyclerView() {
        if (mResponseChannel != null) {
            // Clearing first means that rebuilding after a refresh or a layout switch does not
            // stack several loaders that would each increment mPageIndex.
            mRecyclerView.clearOnScrollListeners();
            // Example: a first item that reports 40 total items gives a limit of 40. The listener
            // classes decide from that limit when onLoadMore fires.
            mItemLoadLimit = mResponseChannel.size() > 0 ? mResponseChannel.get(0).getTotalItems() : 0;
            if (mIsGrid) {
                mRecyclerView.addOnScrollListener(new MoviesGridOnScrollListener(mGridLayoutManager, mItemLoadLimit) {
                    @Override
                    public void onLoadMore() {
                        // Each load-more moves to the next page. The answer arrives in
                        // showSendChannel with mPageIndex above 0.
                        mPageIndex = mPageIndex + 1;
                        getChannel();
                    }
                });
                // Attached to the grid manager in use at this call. With 3 columns and 19 rows,
                // position 18 takes all 3 columns while isLoading() is false. While it is true,
                // every cell spans 1.
                mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The loading footer (last item) spans the whole row
                        return !mMovieItemAdapter.isLoading() ?
                                (position == mRecyclerView.getLayoutManager().getItemCount() - 1) ? getResources().getInteger(R.integer.col_number) : 1
                                : 1;
                    }
                });
            } else {
                mRecyclerView.addOnScrollListener(new MoviesLinearOnScrollListener(mlinearLayoutManager, mItemLoadLimit) {
                    @Override
                    public void onLoadMore() {
                        mPageIndex = mPageIndex + 1;
                        getChannel();
                    }
                });
            }
        }
    }

    private void showLoading(boolean state) {
        // The full-screen loader is used only for the first page, because later pages show
        // progress in the adapter footer. So a true state with mPageIndex above 0 falls through
        // and shows the list.
        if (state && mPageIndex == 0) {
            mLoading.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            loading = true;
        }
    }

    @Override
    public void onGridList() {
        // Toggles according to the manager installed now: a linear manager switches to grid, and
        // any other manager switches to list. The old adapter is detached first and a new one is
        // built over the same shared list.
        mRecyclerView.clearOnScrollListeners();
        if (mRecyclerView.getLayoutManager() == mlinearLayoutManager) {
            mIsGrid = Boolean.TRUE;
            mRecyclerView.setAdapter(null);
            mMovieItemAdapter = new MovieItemAdapter(getActivity(), mResponseChannel,
                    hbo ? R.layout.item_pelicula_hbo : R.layout.item_pelicula_grid, false, promo, hbo);
            mMovieItemAdapter.setHome(TextUtils.isEmpty(mStars));
            mMovieItemAdapter.setLayoutLoadingFooter(layoutLoadingFooter);
            mMovieItemAdapter.setGeneroItemListener(this);
            mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.col_number));
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.setAdapter(mMovieItemAdapter);
            // Grid mode reattaches endless scrolling only without a stars value, as initView does.
            // List mode always reattaches it.
            if (TextUtils.isEmpty(mStars))
                scrollListenerRecyclerView();
        } else {
            mIsGrid = Boolean.FALSE;
            mRecyclerView.setAdapter(null);
            mMovieItemAdapter = new MovieItemAdapter(getActivity(), mResponseChannel, R.layout.item_pelicula_list,
                    true, promo, hbo);
            mMovieItemAdapter.setHome(true);
            mMovieItemAdapter.setLayoutLoadingFooter(layoutLoadingFooter);
            mMovieItemAdapter.setGeneroItemListener(this);
            mlinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mlinearLayoutManager);
            mRecyclerView.setAdapter(mMovieItemAdapter);
            scrollListenerRecyclerView();
        }
    }

    @Override
    public void onPopUpmenu(int mediaId, String nameMovie, View view, boolean genero) {
        mMediaId = mediaId;
        mViewPopUpMenu = view;
        mNameMovie = nameMovie;
        mGenero = genero;
        // Logged-in users go on to the ownership check in the presenter. Everyone else is sent to
        // the login screen.
        if (mUserLocalRepository.isUserLogged()) {
            mGeneroListener.canPlay(mMediaId);
        } else {
            showLogin();
        }
    }

    private void setProgressPriceState(Boolean state) {
        // true opens a new cancelable modal dialog with the loading-price text. false dismisses
        // the dialog most recently opened, so it expects an earlier call with true.
        if (state) {
            progressDialog = ProgressDialog.show(getContext(), null,
                    getString(R.string.loading_price), state);
        } else {
            progressDialog.dismiss();
        }
    }

    private void showLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
