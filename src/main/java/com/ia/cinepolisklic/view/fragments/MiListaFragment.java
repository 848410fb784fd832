/*
 * Shows the user's saved list as a grid and runs a purchase flow from it, with the presenter as
 * the only data source. onResume and swipe-to-refresh both call getMiLista, and the presenter
 * answers through showSendList or one of the error callbacks. Tapping an item calls onPopUpmenu,
 * which stores the chosen media and asks canPlay; showCanPlay then either reports that the item is
 * already owned or requests prices. showSendPrices builds the option menu, or in club mode only
 * stores payment data on the application object. The presenter must exist before onResume, so it
 * is created in onActivityCreated.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.milista.MiListaContract;
import com.ia.cinepolisklic.presenters.milista.MiListaPresenter;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MiListaFragment extends BaseFragment implements MiListaContract.View, MovieItemAdapter.GeneroItemListener {

    /**
     * The same list instance is handed to the adapter, so showSendList and showMessageError change
     * the adapter's data in place; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<ResponseChannel> mChannelList;
    /**
     * Set in onActivityCreated; onResume and the refresh listener call it, so both rely on that
     * method having run first.
     */
    private MiListaContract.MiListaListener mMiListaListener;
    private MovieItemAdapter mMovieItemAdapter;

    @BindView(R.id.recycler_hitorial_rentas)
    RecyclerView mLista;

    private ProgressDialog progressDialog;

    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;

    @BindView(R.id.main_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(com.cinepolis.klic.R.id.network_error_layout)
    ConstraintLayout networkErrorLayout;

    @BindView(R.id.server_error_layout)
    ConstraintLayout serverErrorLayout;

    @OnClick({com.cinepolis.klic.R.id.networkAcceptBtn, com.cinepolis.klic.R.id.serverAcceptBtn})
    public void acceptAction() {
        if (getActivity() != null)
            getActivity().finish();
    }

    @BindView(com.cinepolis.klic.R.id.networkAcceptBtn)
    Button netAcceptBtn;

    @BindView(com.cinepolis.klic.R.id.serverAcceptBtn)
    Button servAcceptBtn;

    @BindView(com.cinepolis.klic.R.id.serverMessageError)
    TextView servMessage;

    @BindView(com.cinepolis.klic.R.id.networkMessageError)
    TextView netMessage;

    /**
     * True only while a swipe refresh is pending. It makes a failed reload show a toast and keep
     * the grid instead of the full-screen error layout; every list or error callback except
     * showMessageError resets it.
     */
    private boolean fromRefresh;
    private boolean promo;
    /**
     * Purchase type codes stored in DataPayment: 0 for rent and 1 for buy.
     */
    private static int RENTA = 0;
    private static int COMPRA = 1;

    /**
     * Anchor view, title, id and kind of the last tapped item, saved by onPopUpmenu for the later
     * presenter callbacks.
     */
    private View mViewPopUpMenu;

    private String mNameMovie;

    private int mMediaId;

    /**
     * Nothing in this class assigns it after initialization, so the club branch of showSendPrices
     * only matches labels containing "Renta SD".
     */
    private boolean isRenta = true;

    private boolean mGenero;

    public static String CLUBCINEPOLIS = "CLUBCINEPOLIS";

    /**
     * The list is created here, before initView, so the adapter always receives a non-null list.
     */
    public MiListaFragment(){
        mChannelList = new ArrayList<>();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_historial_rentas;
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mMovieItemAdapter = new MovieItemAdapter(getActivity(),
                mChannelList,
                R.layout.item_pelicula_grid,
                false,
                promo,
                false);

        mMovieItemAdapter.setGeneroItemListener(this);

        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        mLista.setLayoutManager(new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.col_number)));
        mLista.setAdapter(mMovieItemAdapter);

        // Records a global screen type on the application class, which other code can read to tell
        // which list is active.
        KlicApplication.TYPE_ID = KlicApplication.MI_LISTA;

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.yellow));
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
        // fromRefresh is set before reloading so that the error callbacks can tell a swipe refresh
        // from the first load.
        refreshLayout.setOnRefreshListener(() -> {
            fromRefresh = true;
            mMiListaListener.getMiLista();
        });

        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.MI_LISTA);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbarConfig();
        // Reloads on every resume, so the list also refreshes after returning from a purchase
        // dialog or another screen.
        mMiListaListener.getMiLista();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMiListaListener = new MiListaPresenter(getActivity(), this, Injection.provideMovieMultimediaRepository(),
                Injection.providePaymentMethodRepository());
    }

    private void setupToolbarConfig() {
        // Asks the host activity to change its title through the default EventBus rather than
        // through a direct reference.
        EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.newInstance(getString(R.string.mi_klic_text_mi_lista)));
    }

    private void setProgressState(Boolean state) {
        if (state) {
            mLista.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mLista.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        setProgressState(state);
    }

    /**
     * Replaces the list contents in place and stops the refresh spinner.
     */
    @Override
    public void showSendList(List<ResponseChannel> channelList, boolean promo) {
        mChannelList.clear();
        mChannelList.addAll(channelList);
        mMovieItemAdapter.notifyDataSetChanged(promo);
        refreshLayout.setRefreshing(false);
        fromRefresh = false;
    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        mChannelList.clear();
        mMovieItemAdapter.notifyDataSetChanged(promo);
        refreshLayout.setRefreshing(false);
        if (getActivity() != null) {
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(errorStringResLogin);
            errorDialogFragment.setErrorListener(() -> getActivity().onBackPressed());
            errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
        }
    }

    @Override
    public void showNetworkError(String errorCode) {
        // A failed refresh keeps the grid and shows a toast. A failed first load hides the grid
        // and shows the network error layout, whose button finishes the activity through
        // acceptAction.
        if (fromRefresh){
            mLista.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(),R.string.network_error_title,Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        } else {
            mLista.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
            netAcceptBtn.setVisibility(View.VISIBLE);
            netMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showServerError(String errorCode) {
        // Same split as showNetworkError, except that the refresh branch leaves the grid's
        // visibility unchanged.
        if (fromRefresh){
            Toast.makeText(getActivity(),R.string.network_error_title,Toast.LENGTH_SHORT).show();
            fromRefresh = false;
        } else {
            mLista.setVisibility(View.GONE);
            serverErrorLayout.setVisibility(View.VISIBLE);
            servAcceptBtn.setVisibility(View.VISIBLE);
            servMessage.setText(errorCode);
        }
        mLoading.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showProgressPriceIndicator(Boolean state) {
        setProgressPriceState(state);
    }

    /**
     * A true call creates the dialog and a false call dismisses it, so a false call must follow a
     * true one; otherwise progressDialog is still null.
     */
    private void setProgressPriceState(Boolean state) {
        if (state) {
            progressDialog = ProgressDialog.show(getContext(), null,
                    getString(R.string.loading_price), state);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse, boolean isClubCineplis) {
        // Club mode shows no menu; it only stores payment data. It keeps the "Renta SD" price when
        // isRenta is set and the HD price otherwise, both typed as RENTA.
        if (isClubCineplis){
            // If more than one label matches, the last match overwrites the stored payment data.
            for (ResponsePrice item : getPriceResponse.getResponseList()){
                if (item.getButtonLabel().contains("Renta SD") && isRenta){
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,item.getPpv(), RENTA,item.getPrice()));
                } else if (item.getButtonLabel().contains("HD") && !isRenta){
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,item.getPpv(), RENTA,item.getPrice()));
                }
            }
        }else {
            // The menu is anchored to the view saved by onPopUpmenu for the tapped item.
            PopupMenu popupMenu = new PopupMenu(getActivity(), mViewPopUpMenu);

            for (ResponsePrice item : getPriceResponse.getResponseList()){
                // Only labels containing "SD" become menu entries; for example "Renta SD" and
                // "Compra SD" are added and "Renta HD" is not.
                if (item.getButtonLabel().contains("SD")){
                    popupMenu.getMenu().add(item.getButtonLabel());
                }
            }

            // A final entry for paying with club points, which has no price label of its own.
            popupMenu.getMenu().add(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((KlicApplication) getActivity().getApplicationContext()).setCoupon(false);
                    int typePurchase;
                    // A title containing "Renta" gives RENTA (0), anything else COMPRA (1); the
                    // club-points entry gets COMPRA, but no price label equals it, so it stores no
                    // payment data.
                    if (item.getTitle().toString().contains("Renta")){
                        typePurchase = RENTA;
                    }else {
                        typePurchase = COMPRA;
                    }

                    for (ResponsePrice itemPrice : getPriceResponse.getResponseList()){
                        // Exact title match finds the price entry that backs the tapped option.
                        if (item.getTitle().equals(itemPrice.getButtonLabel())){
                            ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false,itemPrice.getPpv(), typePurchase,itemPrice.getPrice()));
                        }
                    }

                    if (item.getTitle().equals(getString(R.string.detail_movie_paga_con_puntos_club_cinepolis))){
                        // Fetches prices again in club mode instead of opening the confirmation
                        // dialog.
                        mMiListaListener.getPrices(mMediaId, "club cinepolis");
                    }else{
                        ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                        ConfirmMovieDialog confirmMovieDialog =
                                ConfirmMovieDialog.newInstance(mNameMovie, item.getTitle().toString());
                        confirmMovieDialog.show(getFragmentManager(), ConfirmMovieDialog.class.getName());
                    }

                    // Returning false lets the menu handle the click in its default way after this
                    // code runs.
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {
        boolean isClubCinepolis = false;

        Gson gson = new Gson();
        // The method list is serialized to JSON so it can be passed to the club dialog as a
        // string.
        String gsonMethods = gson.toJson(getPaymentMethodResponse.getResponse().getMethodsList());

        // No method list opens the add-club dialog; an empty list does the same, because the loop
        // below then finds no match.
        if (getPaymentMethodResponse.getResponse().getMethodsList() == null){
            PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
            paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
            paymentAddClubCinepolis.setClubCinepolis(true);
        }else {

            for (PaymentMethodListResponse.Response.MethodsItem methodsItem : getPaymentMethodResponse.getResponse().getMethodsList()){
                // Exact, case-sensitive comparison with CLUBCINEPOLIS decides whether the user
                // already has a club method.
                if (methodsItem.getType().equals(CLUBCINEPOLIS)){
                    isClubCinepolis = true;
                }
            }

            if (isClubCinepolis){
                PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, false);
                paymentGetClubCinepolisDialog.show(getActivitySupportFragmentManager(), PaymentGetClubCinepolisDialog.class.getName());

            }else {
                PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
                paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
                paymentAddClubCinepolis.setClubCinepolis(true);
            }
        }
    }

    @Override
    public void showCanPlay(int mediaId, boolean canplay) {
        // When the item is already owned, a snackbar names it a series if mGenero is false and a
        // movie if it is true; otherwise prices are fetched in "efectivo" mode, which leads to
        // showSendPrices.
        if (canplay){
            if (!mGenero){
                Utils.showSnackbar(getView(),getString(R.string.ya_tienes_comprada_esta_serie)).show();
            }else {
                Utils.showSnackbar(getView(), getString(R.string.ya_tienes_comprada_esta_pelicula)).show();
            }
        }else {
            mMiListaListener.getPrices(mediaId, "efectivo");
        }
    }

    @Override
    public void onPopUpmenu(int mediaId, String nameMovie, View view, boolean genero) {
        mMediaId = mediaId;
        mViewPopUpMenu = view;
        mNameMovie = nameMovie;
        mGenero = genero;
        mMiListaListener.canPlay(mediaId);
    }
}
