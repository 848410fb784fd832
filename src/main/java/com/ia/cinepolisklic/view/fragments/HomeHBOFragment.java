/*
 * Home screen fragment that shows channel rows with banners in a vertical RecyclerView and runs
 * the purchase flow, from the price lookup to the payment dialogs. onActivityCreated builds a
 * HomeFragmentPresenter with this fragment as its view, asks it for the home data, and wires one
 * HomeHBOAdapter over the fragment's own mGeneros and listBanners lists. Because the adapter holds
 * those lists, the show* callbacks refill them in place and then notify the adapter. The progress
 * and error callbacks switch between the loading, network-error and server-error layouts and the
 * swipe spinner, and fromRefresh decides whether a failure replaces the list or only shows a short
 * message. The price and play-check callbacks store the chosen name, media id and DataPayment on
 * the KlicApplication object before a confirmation or payment dialog opens.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cinepolis.klic.R;
import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.banners.Banner;
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.home.HomeFragmentContract;
import com.ia.cinepolisklic.presenters.home.HomeFragmentPresenter;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.adapters.HomeHBOAdapter;
import com.ia.cinepolisklic.view.adapters.MovieHBOItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.introapp.IntroAppDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeHBOFragment extends BaseFragment implements HomeFragmentContract.View, HomeHBOAdapter.GeneroItemListener{

    private static final String TAG = "HomeFragment";
    /**
     * Purchase type codes passed into DataPayment: the popup picks RENTA when the menu title
     * contains "Renta" and COMPRA for any other title.
     */
    private static int RENTA = 0;
    private static int COMPRA = 1;
    private ProgressDialog progressDialog;
    @BindView(R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.serverMessageError)
    TextView servMessage;
    @BindView(R.id.networkMessageError)
    TextView netMessage;
    @BindView(R.id.serverRetryBtn)
    Button servRetryBtn;
    @BindView(R.id.networkRetryBtn)
    Button netRetryBtn;
    @BindView(R.id.network_error_layout)
    ConstraintLayout networkErrorLayout;
    @BindView(R.id.server_error_layout)
    ConstraintLayout serverErrorLayout;
    private UserLocalRepository mUserLocalRepository;
    @BindView(R.id.recycler_view_generos)
    RecyclerView mRecyclerViewGeneros;
    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Same list instance the adapter was built with, so it must be cleared and refilled, never
     * reassigned, or the adapter keeps showing the old data.
     */
    private List<ResponseChannelBySelection> mGeneros = new ArrayList<>();
    private HomeFragmentContract.HomeListener mHomeListener;
    private HomeHBOAdapter adapter = null;
    /**
     * Chooses which price label the Club Cinepolis path in showSendPrices stores: a "Renta SD"
     * label when true, an "HD" label when false.
     */
    private boolean isRenta = true;
    private String mNameMovie;
    private boolean mGenero;
    /**
     * Media id used by the popup path, both for the Club Cinepolis price request and for
     * setMediaId on the application.
     */
    private int mMediaId;
    public static final String CLUBCINEPOLIS = "CLUBCINEPOLIS";
    /**
     * Anchor view for the PopupMenu built in showSendPrices.
     */
    private View mViewPopUpMenu;
    /**
     * Set only by the swipe listener and reset by the two error handlers, so a failed refresh
     * keeps the current list visible instead of swapping it for a full error layout.
     */
    private boolean fromRefresh = false;

    /**
     * Shared with the adapter the same way as mGeneros; showSendBanners refills it in place.
     */
    private List<Banner> listBanners = new ArrayList<>();

    public HomeHBOFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because initView reads the intro flag from it, and initView runs after
        // onCreate.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The flag is saved before the dialog is shown, so the intro appears at most once, even
        // when there is no fragment manager and nothing is shown.
        if(!mUserLocalRepository.isIntroApp()){
            mUserLocalRepository.saveIntroApp(true);
            IntroAppDialog introAppDialog = new IntroAppDialog();
            if (getFragmentManager() != null){
                introAppDialog.show(getFragmentManager(), IntroAppDialog.class.getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter; this assumes onActivityCreated already ran and assigned
        // mHomeListener.
        mHomeListener.onDestroy();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_home_hbo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHomeListener = new HomeFragmentPresenter(getActivity(), this, Injection.provideMovieRepository(),
                Injection.provideMovieMultimediaRepository(), Injection.providePaymentMethodRepository(), true );
        // The data request is started before the adapter exists. Results are seen anyway because
        // the adapter wraps the same lists that the callbacks refill and notify.
        mHomeListener.GetInfoMovies();

        adapter = new HomeHBOAdapter(getActivity(), mGeneros, this, Injection.provideMovieMultimediaRepository(), listBanners );

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerViewGeneros.setLayoutManager(layoutManager);
        // RecyclerView keeps no recycled views of view type 1, so rows of that type are created
        // again instead of reused.
        mRecyclerViewGeneros.getRecycledViewPool().setMaxRecycledViews(1,0);

        mRecyclerViewGeneros.setAdapter(adapter);

        setupRefresh();
    }

    private void setupRefresh(){
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.yellow));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
        // Marking the load as a refresh makes the error handlers keep the visible list and show
        // only a toast or snackbar.
        refreshLayout.setOnRefreshListener(() -> {
                Log.d(TAG, "onRefresh: refreshing data");
                if (mHomeListener != null) {
                    fromRefresh = true;
                    mHomeListener.GetInfoMovies();
                }
        });
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        setProgressState(state);
    }

    @Override
    public void showProgressPriceIndicator(Boolean state) {
        setProgressPriceState(state);
    }

    @Override
    public void showMessageError(String error) {
        Utils.showSnackbar(getView(), error).show();
        // Stops the swipe spinner so a failed refresh does not leave it spinning.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showNetworkError(String throwable) {
        // A failed refresh keeps the list and shows a toast. A failed first load hides the list
        // and shows the network error layout with the message and the retry button.
        if (fromRefresh) {
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        } else {
            mRecyclerViewGeneros.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            netRetryBtn.setVisibility(View.VISIBLE);
            netMessage.setText(throwable);
        }
        // Both branches hide the loader and stop the spinner, whichever way the error was shown.
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessageErrorMovies(String throwable) {
        // Same split as showNetworkError, but for server errors, which use the server layout, or a
        // snackbar when refreshing.
        if (fromRefresh) {
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            Utils.showSnackbar(getView(), getString(R.string.error_network)).show();
            fromRefresh = false;
        } else {
            mRecyclerViewGeneros.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.VISIBLE);
            servRetryBtn.setVisibility(View.VISIBLE);
            servMessage.setText(throwable);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Both retry buttons land here through the view binding. fromRefresh stays false, so another
     * failure shows the full error layout again.
     */
    @OnClick({R.id.serverRetryBtn, R.id.networkRetryBtn})
    public void refresh() {
        mHomeListener.GetInfoMovies();
    }

    @Override
    public void showSendBanners(String urlBanner, List<Banner> listBanners) {
        // Each picture name is prefixed with the base URL in place, so the passed banners are
        // modified, e.g. base "img/" and picture "a.jpg" give "img/a.jpg".
        for (Banner bannerItem: listBanners) {
            bannerItem.setPicture(urlBanner + bannerItem.getPicture());
        }
        // Clear then addAll keeps the list instance the adapter holds.
        this.listBanners.clear();
        this.listBanners.addAll(listBanners);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSendInfoMoviesForRef(GetChannelResponse getChannelResponse, RecyclerView recyclerView) {
        ((MovieHBOItemAdapter) recyclerView.getAdapter()).onLoadMore(getChannelResponse.getResponseChannels(),
                recyclerView.getLayoutManager().getItemCount());
    }

    @Override
    public void showSendPrices(GetPriceResponse listGetPriceResponse, boolean isClubCineplis) {
        // No menu on this path. For the price whose label matches the current choice ("Renta SD"
        // when isRenta, "HD" otherwise), the name and payment data are stored on the application.
        if (isClubCineplis) {
            for (ResponsePrice responsePrice: listGetPriceResponse.getResponseList() ) {
                if (responsePrice.getButtonLabel().contains("Renta SD") && isRenta) {
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,
                            responsePrice.getPpv(),RENTA,responsePrice.getPrice()));
                } else if(responsePrice.getButtonLabel().contains("HD") && !isRenta){
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,
                            responsePrice.getPpv(),RENTA,responsePrice.getPrice()));
                }
            }
        }else {
            // Only price labels containing "SD" become menu entries, and the Club Cinepolis option
            // is always added last.
            PopupMenu popup = new PopupMenu(getActivity(), mViewPopUpMenu);
            for (ResponsePrice responsePrice: listGetPriceResponse.getResponseList() ){
                if(responsePrice.getButtonLabel().contains("SD")){
                    popup.getMenu().add(responsePrice.getButtonLabel());
                }
            }

            popup.getMenu().add(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis));
            popup.setOnMenuItemClickListener(menuItem -> {

                ((KlicApplication) getActivity().getApplicationContext()).setCoupon(false);

                int typePurchase;
                if (menuItem.getTitle().toString().contains("Renta")) {
                    typePurchase = RENTA;
                } else {
                    typePurchase = COMPRA;
                }

                // Stores the DataPayment of the price whose label equals the chosen title exactly;
                // when no label matches, whatever was stored before stays.
                for (ResponsePrice responsePrice: listGetPriceResponse.getResponseList() ) {
                    if (menuItem.getTitle().equals(responsePrice.getButtonLabel())){
                        ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,
                                responsePrice.getPpv(),typePurchase,responsePrice.getPrice()));
                    }
                }

                // The Club Cinepolis entry asks the presenter for prices again with the "club
                // cinepolis" mode. Any other entry saves the movie name and media id on the
                // application and opens the confirmation dialog with the chosen label.
                if (menuItem.getTitle().equals(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis))){
                    mHomeListener.getPrices(mMediaId, "club cinepolis");
                }else{
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setMediaId(String.valueOf(mMediaId));
                    ConfirmMovieDialog confirmMovieDialog = ConfirmMovieDialog.newInstance(mNameMovie, menuItem.getTitle().toString());
                    confirmMovieDialog.show(getFragmentManager(), ConfirmMovieDialog.class.getName());
                }
                return false;
            });
            popup.show();
        }
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {
        // The methods list is serialized to JSON for the dialog. With no list, or with no method
        // of type CLUBCINEPOLIS, the add-club dialog opens; otherwise the get-club dialog receives
        // the JSON.
        boolean isClubCinepolis = false;
        Gson gson = new Gson();
        String gsonMethods = gson.toJson(getPaymentMethodResponse.getResponse().getMethodsList());
        if(getPaymentMethodResponse.getResponse().getMethodsList() == null) {
            PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
            paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
            paymentAddClubCinepolis.setClubCinepolis(true);
        }else {
            for (PaymentMethodListResponse.Response.MethodsItem methods: getPaymentMethodResponse.getResponse().getMethodsList()) {
                if (methods.getType().equals(CLUBCINEPOLIS)) {
                    isClubCinepolis = true;
                }
            }
            if(isClubCinepolis){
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
    public void showSendInfoMoviesForRef(int code, int index, RecyclerView recyclerView, String idItem) {
        // Forwards a row's paging request unchanged to the presenter, with the row's RecyclerView
        // so the result can be appended to that row.
        mHomeListener.GetInfoMoviesForRef(code,index, recyclerView, idItem);
    }

    @Override
    public void showSendGeneros(List<ResponseChannelBySelection> getMovieResponse) {
        // Refilled in place, as the adapter holds this list.
        mGeneros.clear();
        mGeneros.addAll(getMovieResponse);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCanPlay(int mediaId, boolean canPlay) {
        // An already playable item only shows a snackbar, the series text when mGenero is false
        // and the movie text when it is true. Otherwise the cash ("efectivo") prices for that
        // media id are requested.
        if(canPlay){
            if(!mGenero){
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_serie)).show();
            }else{
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_pelicula)).show();
            }
        }else{
            mHomeListener.getPrices(mediaId, "efectivo");
        }
    }

    private void setProgressState(Boolean status) {
        // Showing the loader also hides both error layouts, so a retry clears a previous error
        // screen. Hiding it shows the list and stops the swipe spinner.
        if(status){
            mLoading.setVisibility(View.VISIBLE);
            mRecyclerViewGeneros.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.GONE);
        }else{
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    private void setProgressPriceState(Boolean status) {
        if(status){
            // The reference is kept so the later false call can dismiss it; the boolean passed
            // here is the indeterminate flag.
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading_price), status);
        }else{
            progressDialog.dismiss();
        }
    }

    private void showIntentActionView(String isUrl) {
        // Only strings containing "http" start an ACTION_VIEW intent; anything else is ignored.
        if (isUrl.contains("http")){
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(isUrl));
            startActivity(i);
        }
    }

    private void showLogin(){
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
