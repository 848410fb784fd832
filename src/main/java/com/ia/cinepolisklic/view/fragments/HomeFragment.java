/*
 * Shows the home screen: a vertical list of genre rows plus banners, filled by a presenter that
 * reports back through the show* callbacks of its contract. Tapping an item runs a fixed chain:
 * onPopUpmenu saves the item's id, name, anchor view and kind; it then sends logged-out users to
 * login and asks the presenter about ownership. showCanPlay either reports the title as owned or
 * requests prices, and showSendPrices builds the price menu whose choice stores payment data in
 * the application object. mGeneros and listBanners are the same list objects the adapter holds, so
 * updates refill them in place and then notify. The fromRefresh flag decides whether a failed load
 * replaces the list with an error layout or only shows a short message over the existing list.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.ia.cinepolisklic.view.adapters.HomeAdapter;
import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.introapp.IntroAppDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements HomeFragmentContract.View, HomeAdapter.GeneroItemListener {

    /**
     * Compared against each payment method's type in showPaymentMethods to decide whether the user
     * already has a club account.
     */
    public static final String CLUBCINEPOLIS = "CLUBCINEPOLIS";
    private static final String TAG = "HomeAdapter";
    @BindView(R.id.recycler_view_generos)
    RecyclerView mRecyclerViewGeneros;
    @BindView(R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.network_error_layout)
    ConstraintLayout networkErrorLayout;
    @BindView(R.id.server_error_layout)
    ConstraintLayout serverErrorLayout;
    @BindView(R.id.networkRetryBtn)
    Button netRetryBtn;
    @BindView(R.id.serverRetryBtn)
    Button servRetryBtn;
    @BindView(R.id.networkMessageError)
    TextView netMessage;
    @BindView(R.id.serverMessageError)
    TextView servMessage;

    /**
     * Handed to HomeAdapter by reference, so it must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ResponseChannelBySelection> mGeneros = new ArrayList<>();
    /**
     * Null until onActivityCreated, which is why the swipe listener checks it before loading.
     */
    private HomeFragmentContract.HomeListener mHomeListener;
    private HomeAdapter adapter = null;
    /**
     * Replaced by each showProgressPriceIndicator(true) call and dismissed by the next false call.
     */
    private ProgressDialog progressDialog;
    /**
     * mNameMovie, mMediaId, mViewPopUpMenu and mGenero are written together in onPopUpmenu and
     * read later by the price and ownership callbacks, so those callbacks use whichever item was
     * tapped last.
     */
    private String mNameMovie;
    private int mMediaId;
    /**
     * Only read in this class, so it keeps its initial true. The club branch of showSendPrices
     * therefore matches the "Renta SD" label.
     */
    private boolean isRenta = true;
    /**
     * Purchase-type codes stored in DataPayment: rentals get RENTA, everything else gets COMPRA.
     */
    private static int RENTA = 0;
    private static int COMPRA = 1;
    private View mViewPopUpMenu;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Set only by a swipe refresh and cleared by the next error callback, so a failed swipe keeps
     * the current list on screen.
     */
    private boolean fromRefresh = false;
    /**
     * Shared with HomeAdapter like mGeneros, and refilled in place by showSendBanners.
     */
    private List<Banner> listBanners = new ArrayList<>();
    private boolean mGenero;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because initView and onPopUpmenu read it, and both run after onCreate.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The flag is saved before the dialog is shown, so the intro appears at most once even
        // when no fragment manager is available to show it.
        if (!mUserLocalRepository.isIntroApp()){
            mUserLocalRepository.saveIntroApp(true);
            IntroAppDialog introAppDialog = new IntroAppDialog();
            if (getFragmentManager() != null) {
                introAppDialog.show(getFragmentManager(), IntroAppDialog.class.getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHomeListener.onDestroy();
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHomeListener = new HomeFragmentPresenter(getActivity(), this, Injection.provideMovieRepository(), Injection.provideMovieMultimediaRepository(), Injection.providePaymentMethodRepository(), false);
        // The first load is requested here; its results and errors arrive later through the show*
        // callbacks.
        mHomeListener.GetInfoMovies();
        // The adapter gets the two shared lists and this fragment as the listener for item taps
        // and paging.
        adapter = new HomeAdapter(getActivity(), mGeneros, this,
                Injection.provideMovieMultimediaRepository(), listBanners, false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerViewGeneros.setLayoutManager(layoutManager);
        mRecyclerViewGeneros.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewGeneros.setAdapter(adapter);
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.yellow));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
        // A swipe marks the load as a refresh, so a failure only shows a short message and the
        // visible list is kept.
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
    public void showMessageError(String errorString) {
        Utils.showSnackbar(getView(), errorString).show();
        // Stops the swipe spinner, which would otherwise keep turning after the error.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showNetworkError(String errorCode) {
        // After a swipe the list stays and a toast appears, and the flag is reset so the next
        // failure is handled normally. On a first load or retry the list is hidden and the full
        // network error layout shows errorCode.
        if(fromRefresh){
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.network_error_title, Toast.LENGTH_SHORT).show();
            fromRefresh = false;

        } else {
            mRecyclerViewGeneros.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            netRetryBtn.setVisibility(View.VISIBLE);
            netMessage.setText(errorCode);
        }
        // Both branches hide the loader and stop the spinner.
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessageErrorMovies(String errorCode) {
        // Same split as showNetworkError, but for server errors: a snackbar after a swipe,
        // otherwise the server error layout with errorCode.
        if(fromRefresh){
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            Utils.showSnackbar(getView(), getString(R.string.error_network)).show();
            fromRefresh = false;
        } else {
            mRecyclerViewGeneros.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.VISIBLE);
            servRetryBtn.setVisibility(View.VISIBLE);
            servMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @OnClick({R.id.networkRetryBtn, R.id.serverRetryBtn })
    public void refresh(){
        mHomeListener.GetInfoMovies();
    }

    @Override
    public void showSendBanners(String url, List<Banner> listBanners) {
        // Prefixes the base url to each picture path in the incoming objects, with no separator
        // added: url "img/" and picture "a.jpg" give "img/a.jpg".
        for (Banner item : listBanners) {
            item.setPicture(url + item.getPicture());
        }
        this.listBanners.clear();
        this.listBanners.addAll(listBanners);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSendInfoMoviesForRef(GetChannelResponse getChannelResponse, RecyclerView recyclerView) {
           ((MovieItemAdapter) recyclerView.getAdapter()).onLoadMore(getChannelResponse.getResponseChannels(), recyclerView.getLayoutManager().getItemCount());
    }

    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse, boolean isClubCineplis) {

        // The club branch shows no menu. It only stores the name and payment data for the matching
        // label in the application.
        if (isClubCineplis){
            // Each matching label overwrites the stored payment, so with several matches the last
            // one in the response wins.
            for (ResponsePrice item: getPriceResponse.getResponseList()){
                if(item.getButtonLabel().contains("Renta SD") && isRenta){
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));

                } else {
                    if(item.getButtonLabel().contains("HD") && !isRenta){
                        ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                        ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));
                    }
                }
            }


        } else {

            // The menu is anchored to the view saved by the latest onPopUpmenu.
            final PopupMenu popupMenu = new PopupMenu(getActivity(), mViewPopUpMenu);

            // Add the SD price options plus the Club Cinepolis points option
            for (ResponsePrice item : getPriceResponse.getResponseList()) {
                // Only labels containing "SD" are offered, and the points option is always
                // appended last.
                if(item.getButtonLabel().contains("SD")){
                    popupMenu.getMenu().add(item.getButtonLabel());
                }
            }
            popupMenu.getMenu().add(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis));
            popupMenu.setOnMenuItemClickListener(item -> {

                ((KlicApplication) getActivity().getApplicationContext()).setCoupon(false);

                int typePurchase;
                // Any title containing "Renta" counts as a rental; for example, "Compra SD" gives
                // COMPRA.
                if(item.getTitle().toString().contains("Renta")) {
                    typePurchase = RENTA;
                } else {
                    typePurchase = COMPRA;
                }

                // The stored payment comes from the price whose label equals the chosen title
                // exactly; the points option matches no price, so nothing is stored for it here.
                for (ResponsePrice itemPrice : getPriceResponse.getResponseList()) {
                    if (item.getTitle().equals(itemPrice.getButtonLabel())) {
                        ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false ,itemPrice.getPpv(), typePurchase ,itemPrice.getPrice()));
                    }
                }

                if (item.getTitle().equals(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis))){
                    // The points option opens no confirm dialog; it asks the presenter for prices
                    // again with the club string.
                    mHomeListener.getPrices(mMediaId, "club cinepolis");
                } else {
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setMediaId(String.valueOf(mMediaId));
                    ConfirmMovieDialog confirmMovieDialog = ConfirmMovieDialog.newInstance(mNameMovie, item.getTitle().toString());
                    confirmMovieDialog.show(getFragmentManager(), ConfirmMovieDialog.class.getName());
                }
                return false;
            });

            popupMenu.show();
        }
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {
        boolean isClubCinepolis = false;

            Gson gson = new Gson();
            // The list is serialized before the null check; Gson turns a null list into the text
            // "null", which is unused on that path.
            String gsonMethods = gson.toJson(getPaymentMethodResponse.getResponse().getMethodsList());
            // With no methods, or with none of type CLUBCINEPOLIS, the add-club dialog is shown;
            // otherwise the dialog that receives the JSON of every method is shown.
            if (getPaymentMethodResponse.getResponse().getMethodsList() == null) {
                PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
                paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
                // The club flag is set on the dialog after show() has been called on it.
                paymentAddClubCinepolis.setClubCinepolis(true);
            } else {

                for (PaymentMethodListResponse.Response.MethodsItem item :  getPaymentMethodResponse.getResponse().getMethodsList()) {
                    if (item.getType().equals(CLUBCINEPOLIS)) {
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
    public void showSendGeneros(List<ResponseChannelBySelection> generos) {
        // Refilled in place because the adapter holds this same list.
        mGeneros.clear();
        mGeneros.addAll(generos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCanPlay(int mediaId, boolean canplay) {
        if (canplay) {
            // mGenero picks the message: false uses the series string resource and true uses the
            // movie one.
            if (!mGenero) {
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_serie)).show();
            } else {
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_pelicula)).show();
            }
        } else {
            // A title that is not owned leads to a price request with the cash string, which opens
            // the price menu.
            mHomeListener.getPrices(mediaId, "efectivo");
        }
    }

    private void setProgressState(Boolean state){
        // Showing progress hides the list and both error layouts. Hiding progress shows the list
        // again but leaves the error layouts hidden.
        if(state) {
            mLoading.setVisibility(View.VISIBLE);
            mRecyclerViewGeneros.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.GONE);
        } else {
            mRecyclerViewGeneros.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    private void setProgressPriceState(Boolean state){
        if (state){
            // The last argument makes the dialog indeterminate, and it is always true on this
            // branch.
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading_price), state);

        }else {
            // Relies on an earlier true call having created the dialog.
            progressDialog.dismiss();

        }

    }

    @Override
    public void onPopUpmenu(int mediaId, String nameMovie, View view, boolean genero) {
        mMediaId = mediaId;
        mViewPopUpMenu = view;
        mNameMovie = nameMovie;
        mGenero = genero;
        // Logged-in users get an ownership check first; other users go to login, and the saved
        // item data waits unused.
        if (mUserLocalRepository.isUserLogged()) {
            mHomeListener.canPlay(mediaId);
        } else {
            showLogin();
        }
    }

    @Override
    public void showSendInfoMoviesForRef(int ref, int pageIndex, RecyclerView recyclerView, String canal) {
        // Paging is delegated to the presenter, which answers through the other
        // showSendInfoMoviesForRef overload with the same RecyclerView.
        mHomeListener.GetInfoMoviesForRef(ref, pageIndex, recyclerView, canal);
    }

    private void showLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

}
