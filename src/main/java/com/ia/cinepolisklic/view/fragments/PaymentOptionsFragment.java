/*
 * Shows the rent and buy price buttons for one title and lets the user switch between the SD and
 * HD price lists and between cash and points payment, then starts checkout. newInstance packs the
 * title data into arguments, initView unpacks them, and onActivityCreated builds the presenter and
 * draws the first price list. Every price list, whether it is the first one or one sent back
 * through showSendPrices, is stored in mPrices. setButtons turns mPrices into buttons, and
 * enableToggleFormats uses it to lock or free the SD/HD toggle. A tapped price button calls
 * clickButton, which stores the purchase on the application object and opens a confirmation
 * dialog; a positive answer asks the presenter for payment methods.
 */
package com.ia.cinepolisklic.view.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.ecommerce.EcommerceInfo;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentOptionsContract;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentOptionsPresenter;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.PlayerBranoVexActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.ButtonPurchaseLayout;
import com.ia.cinepolisklic.view.widget.CustomFontButton;

import java.util.List;

/**
 * Acts as the presenter's view, as the listener of every price button it creates and as the
 * listener of the confirmation dialog, so all their callbacks land in this one object.
 */
public class PaymentOptionsFragment extends BaseFragment implements
        ButtonPurchaseLayout.PricesListener,
        PaymentOptionsContract.View, ConfirmMovieDialog.OnConfirmMovieListener {

    @BindView(R.id.content_buttons_compra)
    LinearLayout mContentButtonsCompra;
    @BindView(R.id.content_buttons_renta)
    LinearLayout mContentButtonsRenta;
    @BindView(R.id.content_payment)
    LinearLayout mContentPayments;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.toggle_format)
    ToggleButton mToggleFormat;
    @BindView(R.id.btn_payment_club_cinepolis)
    Button mBtnPayment;
    @BindView(R.id.text_resolution)
    TextView textResolution;
    @BindView(R.id.options_quality)
    LinearLayout optionsQuality;

    /**
     * Created in onActivityCreated, and called by onDestroy, the points button and the
     * confirmation callback, so it must exist before any of those run.
     */
    private PaymentOptionsContract.PaymentOptionsListener mPaymentOptionsListener;
    private String mNameMovie;
    /**
     * Last price list received. While it is null, setButtons draws nothing and enableToggleFormats
     * leaves the toggle unchecked and locked.
     */
    private List<ResponsePrice> mPrices;
    /**
     * isRenta mirrors the toggle's checked state and is passed to setButtons as its SD flag, so
     * true means SD prices are shown; it starts true, so the toggle starts checked.
     * isClubCinepolis records whether prices were last requested in points mode.
     */
    private boolean isRenta = true, isClubCinepolis, isLive;
    /**
     * Bundle keys written by newInstance and read back by initView and showPlayer; a key changed
     * on one side only is read back as null or false.
     */
    private static String ARG_PRICES = "prices";
    private static String ARG_NAME_MOVIE = "name_movie";
    private static String ARG_MEDIA_ID = "media_id";
    private static String ARG_IS_LIVE = "is_live";
    private static String ARG_IS_HBO = "is_hbo";
    private static String ARG_URL = "url";
    private static String ARG_INFO_MOVIE = "info_movie";
    /**
     * Purchase type codes stored in DataPayment and on the application: 0 for a label containing
     * "Renta", 1 for any other label.
     */
    public static int RENTA = 0;
    public static int COMPRA = 1;
    private GetPriceResponse mGetPriceResponse;
    private int mMediaId;
    private boolean isHBO;
    private String mUrl;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Method type that showPaymentMethods looks for to decide whether the user already has a
     * points account.
     */
    public static final String CLUBCINEPOLIS = "CLUBCINEPOLIS";

    /**
     * The media id travels as text and is parsed in initView, so it must be a decimal integer
     * string. prices and infoMovie are JSON strings, decoded with Gson into GetPriceResponse and
     * ResponseChannel.
     */
    public static PaymentOptionsFragment newInstance(String prices, String nameMovie, String mediaId,
                                                     boolean isLive, String url, boolean isHBO, String infoMovie) {
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRICES, prices);
        args.putString(ARG_NAME_MOVIE, nameMovie);
        args.putString(ARG_MEDIA_ID, mediaId);
        args.putBoolean(ARG_IS_LIVE, isLive);
        args.putBoolean(ARG_IS_HBO, isHBO);
        args.putString(ARG_URL, url);
        args.putString(ARG_INFO_MOVIE, infoMovie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_payment_options;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter gets its repositories from Injection and receives this fragment as its
        // view.
        mPaymentOptionsListener = new PaymentOptionsPresenter(getActivity(),
                Injection.provideMovieMultimediaRepository(), this,
                Injection.providePaymentMethodRepository());

        // The initial state is set before the listener is attached, so it triggers no redraw;
        // showSendPrices below draws the buttons once.
        mToggleFormat.setChecked(isRenta);
        mToggleFormat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Both rows are hidden first because setButtons only ever makes a row visible, so a
            // row that gets no button in the new format stays hidden.
            mContentButtonsCompra.setVisibility(View.GONE);
            mContentButtonsRenta.setVisibility(View.GONE);
            setButtons(isChecked);
            isRenta = isChecked;
        });
        // Uses mGetPriceResponse decoded in initView; showSendPrices calls getResponseList on it,
        // so the prices argument must hold a price response.
        showSendPrices(mGetPriceResponse);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        Gson gson = new Gson();

        // Without arguments every field keeps its default: isLive and isHBO false, mMediaId 0,
        // mUrl null.
        if (getArguments() != null) {

            mGetPriceResponse = gson.fromJson(getArguments().getString(ARG_PRICES), GetPriceResponse.class);
            mNameMovie = getArguments().getString(ARG_NAME_MOVIE);
            // Integer.parseInt throws NumberFormatException unless the id is a decimal integer:
            // "1234" gives 1234, while null or "abc" throws.
            mMediaId = Integer.parseInt(getArguments().getString(ARG_MEDIA_ID));
            isLive = getArguments().getBoolean(ARG_IS_LIVE);
            isHBO = getArguments().getBoolean(ARG_IS_HBO);
            mUrl = getArguments().getString(ARG_URL);
        }

        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());

        // Live titles hide the toggle and the resolution label. Other titles show the toggle and
        // the points payment button, and HBO titles also hide the quality options.
        if (isLive) {
            mToggleFormat.setVisibility(View.GONE);
            textResolution.setVisibility(View.GONE);
        } else {
            mToggleFormat.setVisibility(View.VISIBLE);
            mBtnPayment.setVisibility(View.VISIBLE);
        }

        if (isHBO) {
            optionsQuality.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the teardown to the presenter created in onActivityCreated.
        mPaymentOptionsListener.onDestroy();
    }

    /**
     * Scans the labels for "SD" and "HD". Because of the else-if, a label containing both counts
     * only as SD. setChecked fires the change listener only when the state actually changes, and
     * the listener then redraws the buttons. Example: "Renta HD" alone gives HD only, so the
     * toggle is unchecked, HD buttons are drawn and the toggle is locked.
     */
    private void enableToggleFormats() {
        boolean enableSD = false, enableHD = false;

        if (mPrices != null) {

            for (int x = 0; x < mPrices.size(); x++) {
                if (mPrices.get(x).getButtonLabel().contains("SD")) {
                    enableSD = true;
                } else if (mPrices.get(x).getButtonLabel().contains("HD")) {
                    enableHD = true;
                }
            }
        }

        // Both formats present, e.g. "Renta SD" and "Compra HD": the toggle stays usable and keeps
        // its current state.
        if (enableSD && enableHD) {
            mToggleFormat.setEnabled(true);
        } else if (!enableSD && enableHD) {
            mToggleFormat.setChecked(false);
            mToggleFormat.setEnabled(false);
        } else if (enableSD && !enableHD) {
            // SD only: the toggle is checked, which redraws SD buttons if it was unchecked, and is
            // locked.
            mToggleFormat.setChecked(true);
            mToggleFormat.setEnabled(false);
        } else if (!enableSD && !enableHD) {
            // Neither format, e.g. an empty list or only a plain "Compra" label: the toggle is
            // unchecked and locked.
            mToggleFormat.setChecked(false);
            mToggleFormat.setEnabled(false);
        }
    }

    /**
     * Rebuilds both rows from mPrices. isSD true keeps labels containing "SD", and false keeps
     * labels containing "HD". Kept labels that contain "Renta" go to the rent row and the rest go
     * to the buy row. The exception is a live title with a URL: there the price button moves to
     * the rent row, and a "more info" button that opens the player goes into the buy row.
     */
    private void setButtons(boolean isSD) {

        // Each call adds a fresh button for each matching price, so clearing first keeps repeated
        // calls from stacking duplicates.
        mContentButtonsCompra.removeAllViews();
        mContentButtonsRenta.removeAllViews();

        if (mPrices != null) {

            for (int x = 0; x < mPrices.size(); x++) {

                // For HBO titles every price goes into the rent row, with no label filtering and
                // no format split.
                if (isHBO) {

                    ButtonPurchaseLayout buttonPurchaseLayout = new ButtonPurchaseLayout(getActivity());
                    buttonPurchaseLayout.setPricesListener(this);
                    buttonPurchaseLayout.setButton(mPrices.get(x));
                    mContentButtonsRenta.setVisibility(View.VISIBLE);
                    mContentButtonsRenta.addView(buttonPurchaseLayout);

                } else {

                    if (isSD) {

                        if (mPrices.get(x).getButtonLabel().contains("SD")) {

                            ButtonPurchaseLayout buttonPurchaseLayout = new ButtonPurchaseLayout(getActivity());
                            buttonPurchaseLayout.setPricesListener(this);
                            buttonPurchaseLayout.setButton(mPrices.get(x));

                            // In SD mode "Renta SD" lands in the rent row, "Compra SD" in the buy
                            // row, and "Renta HD" is skipped.
                            if (mPrices.get(x).getButtonLabel().contains("Renta")) {
                                mContentButtonsRenta.setVisibility(View.VISIBLE);
                                mContentButtonsRenta.addView(buttonPurchaseLayout);
                            } else {
                                // Each such price adds its own "more info" button, so two matching
                                // prices produce two of them.
                                if (isLive && mUrl != null) {
                                    mContentButtonsRenta.setVisibility(View.VISIBLE);
                                    mContentButtonsRenta.addView(buttonPurchaseLayout);

                                    CustomFontButton button = new CustomFontButton(getContext());
                                    // Height and four equal margins come from dimension resources,
                                    // cast from float pixels to int.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.detail_movie_height));
                                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay));
                                    button.setLayoutParams(layoutParams);
                                    button.setTypeface(button.getTypeface(), Typeface.BOLD);
                                    button.setBackground(getContext().getResources().getDrawable(R.drawable.background_footer_button));
                                    button.setTextColor(getContext().getResources().getColor(R.color.black));
                                    button.setText(getString(R.string.detail_movie_mas_info));
                                    button.setTextSize(12);

                                    mContentButtonsCompra.setVisibility(View.VISIBLE);
                                    mContentButtonsCompra.addView(button);
                                    button.setOnClickListener(v -> {
                                        showPlayer();
                                    });
                                } else {
                                    mContentButtonsCompra.setVisibility(View.VISIBLE);
                                    mContentButtonsCompra.addView(buttonPurchaseLayout);
                                }
                            }
                        }

                    } else {

                        // HD mode repeats the SD branch with "HD" as the filter.
                        if (mPrices.get(x).getButtonLabel().contains("HD")) {

                            ButtonPurchaseLayout buttonPurchaseLayout = new ButtonPurchaseLayout(getActivity());
                            buttonPurchaseLayout.setPricesListener(this);
                            buttonPurchaseLayout.setButton(mPrices.get(x));

                            if (mPrices.get(x).getButtonLabel().contains("Renta")) {
                                mContentButtonsRenta.setVisibility(View.VISIBLE);
                                mContentButtonsRenta.addView(buttonPurchaseLayout);
                            } else {
                                if (isLive && mUrl != null) {
                                    mContentButtonsRenta.setVisibility(View.VISIBLE);
                                    mContentButtonsRenta.addView(buttonPurchaseLayout);

                                    CustomFontButton button = new CustomFontButton(getContext());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.detail_movie_height));
                                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                            (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay));
                                    button.setLayoutParams(layoutParams);
                                    button.setTypeface(button.getTypeface(), Typeface.BOLD);
                                    button.setBackground(getContext().getResources().getDrawable(R.drawable.background_footer_button));
                                    button.setTextColor(getContext().getResources().getColor(R.color.black));
                                    button.setText(getString(R.string.detail_movie_mas_info));
                                    button.setTextSize(12);

                                    mContentButtonsCompra.setVisibility(View.VISIBLE);
                                    mContentButtonsCompra.addView(button);
                                    button.setOnClickListener(v -> {
                                        showPlayer();
                                    });
                                } else {
                                    mContentButtonsCompra.setVisibility(View.VISIBLE);
                                    mContentButtonsCompra.addView(buttonPurchaseLayout);
                                }
                            }
                        }
                    }

                    // Buy labels that name no format, e.g. plain "Compra", are added in both SD
                    // and HD mode, in list order among the other buttons. For non-HBO titles, a
                    // label with none of "SD", "HD" or "Compra" gets no button.
                    if (mPrices.get(x).getButtonLabel().contains("Compra") && (!mPrices.get(x).getButtonLabel().contains("HD")) && (!mPrices.get(x).getButtonLabel().contains("SD"))) {

                        ButtonPurchaseLayout buttonPurchaseLayout = new ButtonPurchaseLayout(getActivity());
                        buttonPurchaseLayout.setPricesListener(this);
                        buttonPurchaseLayout.setButton(mPrices.get(x));

                        if (isLive && mUrl != null) {
                            mContentButtonsRenta.setVisibility(View.VISIBLE);
                            mContentButtonsRenta.addView(buttonPurchaseLayout);

                            CustomFontButton button = new CustomFontButton(getContext());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.detail_movie_height));
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                    (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                    (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay),
                                    (int) getResources().getDimension(R.dimen.detail_movie_margin_button_pay));
                            button.setLayoutParams(layoutParams);
                            button.setTypeface(button.getTypeface(), Typeface.BOLD);
                            button.setBackground(getContext().getResources().getDrawable(R.drawable.background_footer_button));
                            button.setTextColor(getContext().getResources().getColor(R.color.black));
                            button.setText(getString(R.string.detail_movie_mas_info));
                            button.setTextSize(12);

                            mContentButtonsCompra.setVisibility(View.VISIBLE);
                            mContentButtonsCompra.addView(button);
                            button.setOnClickListener(v -> {
                                showPlayer();
                            });
                        } else {
                            mContentButtonsCompra.setVisibility(View.VISIBLE);
                            mContentButtonsCompra.addView(buttonPurchaseLayout);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the player at position 0 with the trailer and conviva flags set, passing the URL, the
     * media id as text and the raw info_movie JSON.
     */
    private void showPlayer() {
        Intent playIntent = new Intent(getActivity(), PlayerBranoVexActivity.class);
        playIntent.putExtra("INTENT_URL", mUrl);
        playIntent.putExtra("title", "");
        playIntent.putExtra("media_id", mMediaId + "");
        playIntent.putExtra("INTENT_POSITION_TO_PLAY", 0L);
        playIntent.putExtra("trailer", true);
        playIntent.putExtra("conviva", true);
        // Read from the arguments directly, so the fragment must have been built through
        // newInstance. The sub-genre is taken from the decoded ResponseChannel, so this string
        // must be JSON with tags present.
        String infoMovie = getArguments().getString(ARG_INFO_MOVIE);
        playIntent.putExtra("sub_genero", new Gson().fromJson(infoMovie, ResponseChannel.class).getTags().getSubGenre());
        playIntent.putExtra("info_movie", infoMovie);
        startActivity(playIntent);
    }

    @Override
    public void clickButton(String ppv, String type, String price) {

        // Without network only an error dialog is shown and nothing is stored. With network the
        // coupon flag on the application is reset to false on each tap.
        if (Utils.isNetworkAvailableCompat(getContext())) {

            ((KlicApplication) getActivity().getApplicationContext()).setCoupon(false);
            int typePurchase;
            if (type.contains("Renta")) {
                typePurchase = RENTA;
                FirebaseAnalyticsKlic.newInstance(getContext()).beginCheckoutEcommerce(new EcommerceInfo("MXN", price, "Renta", mNameMovie));
            } else {
                typePurchase = COMPRA;
                FirebaseAnalyticsKlic.newInstance(getContext()).beginCheckoutEcommerce(new EcommerceInfo("MXN", price, "Compra", mNameMovie));
            }
            ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
            ((KlicApplication) getActivity().getApplicationContext()).setHBO(isHBO);
            ((KlicApplication) getActivity().getApplicationContext()). setDataPayment(new DataPayment(false, ppv, typePurchase, price));

            // The purchase data is already stored on the application object before the dialog
            // opens, so it is in place when the user confirms.
            ConfirmMovieDialog confimMovieDialog = ConfirmMovieDialog.newInstance(mNameMovie, type);
            confimMovieDialog.setListener(this);
            confimMovieDialog.show(getFragmentManager(), ConfirmMovieDialog.class.getName());

            ((KlicApplication) getActivity().getApplicationContext()).setTypeCompra(typePurchase);

        } else {
            setDialogMessageErrorNoListener(R.string.error_network);
        }
    }

    @Override
    public void onNotUserLogged() {
        showLogin();
    }

    @OnClick(R.id.btn_payment_club_cinepolis)
    public void onClickPaymentClubCinepolis() {

        if (mUserLocalRepository.isUserLogged()) {

            if (!isClubCinepolis) {
                isClubCinepolis = true;
                mPaymentOptionsListener.getPrice(mMediaId, "club cinepolis");

            } else {
                isClubCinepolis = false;
                mPaymentOptionsListener.getPrice(mMediaId, "efectivo");
            }
        } else {
            showLogin();
        }
    }

    /**
     * Opens login with the media id as text and a flag marking that no user was logged in, then
     * finishes the host activity so it is not left on the back stack.
     */
    private void showLogin() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.putExtra("not_user_logged", true);
        loginIntent.putExtra("media_id", String.valueOf(mMediaId));
        startActivity(loginIntent);
        getActivity().finish();
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        if (state) {
            mContentPayments.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mContentPayments.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessageError(String errorStringResLogin) {
        Utils.showSnackbar(getView(), errorStringResLogin).show();
    }

    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse) {

        if (isClubCinepolis) {

            for (ResponsePrice item : getPriceResponse.getResponseList()) {
                if (item.getButtonLabel().contains("SD") && isRenta) {
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));
                } else if (item.getButtonLabel().contains("HD") && !isRenta) {
                    ((KlicApplication) getActivity().getApplicationContext()).setNameMovie(mNameMovie);
                    ((KlicApplication) getActivity().getApplicationContext()).setDataPayment(new DataPayment(false, item.getPpv(), RENTA, item.getPrice()));
                }
            }
            // Zero on all four sides removes the points icon.
            mBtnPayment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mBtnPayment.setText(getString(R.string.detail_movie_otras_formas_de_pago));

        } else {
            mBtnPayment.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_club_cinepolis, 0);
            mBtnPayment.setText(getString(R.string.detail_movie_pagar_con_puntos));
        }

        // mPrices is replaced before setButtons and enableToggleFormats because both read it.
        // enableToggleFormats runs last, since a toggle change made there redraws through the
        // listener.
        mPrices = getPriceResponse.getResponseList();
        setButtons(isRenta);
        enableToggleFormats();
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {

        boolean isClubCinepolis = false;
        Gson gson = new Gson();

        String gsonMethods = gson.toJson(getPaymentMethodResponse.getResponse().getMethodsList());

        for (PaymentMethodListResponse.Response.MethodsItem methodsItem : getPaymentMethodResponse.getResponse().getMethodsList()) {
            if (methodsItem.getType().equals(CLUBCINEPOLIS)) {
                isClubCinepolis = true;
            }
        }

        if (isClubCinepolis) {
            PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, false);
            paymentGetClubCinepolisDialog.show(getActivitySupportFragmentManager(), PaymentGetClubCinepolisDialog.class.getName());
        } else {
            PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
            paymentAddClubCinepolis.setClubCinepolis(true);
            paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
        }
    }

    // Confirm Dialog
    @Override
    public void onClickPositive() {
        // The user accepted the purchase; this asks the presenter for the user's payment methods.
        mPaymentOptionsListener.getPaymentMethodListener();
    }
}
