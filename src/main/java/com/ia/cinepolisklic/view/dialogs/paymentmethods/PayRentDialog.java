/*
 * Shows a dialog that lists payment methods in one of two modes, managing saved methods (isMiKlic)
 * or paying a rental, and fills it from a presenter that calls back through the
 * PaymentMethodsContract.View methods. setItemsMiKlic first seeds mItemsList with one disabled
 * "add" row per method type. Then the presenter request goes out, and showPaymentMethods or
 * showPaymentMethodList replaces each seed row with an enabled row built from the user's stored
 * methods of that type. Both adapters are built over mItemsList, and KlicApplication holds the
 * shared payment data, the coupon flag and any partial-points choice. When the points balance is
 * too low, the adapter calls onPaymentNoPonints, which reprices the rows and records a partial
 * payment.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentPartialData;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentMethodsContract;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentMethodsPresenter;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.adapters.PaymentMethodListAdapter;
import com.ia.cinepolisklic.view.adapters.PaymentMethodsAdapter;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.models.PaymentMethodsItem;
import com.ia.cinepolisklic.view.utils.StringUtils;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view and as the listener for both adapters. onCreateDialog binds the
 * views before onActivityCreated builds the presenter and adapters, and the show callbacks expect
 * all of them to exist.
 */
public class PayRentDialog extends DialogFragment implements PaymentMethodsContract.View, PaymentMethodsAdapter.PaymentMethodsListener, PaymentMethodListAdapter.PaymentMethodsListener {

    @BindView(R.id.recycler_payment_methods)
    RecyclerView mRecyclerViewPaymentMethods;
    @BindView(R.id.content_payment_methods)
    LinearLayout mContentPaymentMethods;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.container_tcc)
    LinearLayout containerTcc;
    @BindView(R.id.text_1)
    TextView text1;
    @BindView(R.id.saldo)
    TextView saldo;
    @BindView(R.id.text_pts_mas_otro_pago)
    TextView text2;

    /**
     * Created in onActivityCreated; its replies arrive through the show callbacks,
     * showProgressIndicator and showMessageError.
     */
    private PaymentMethodsContract.RegisterListener mRegisterListener;
    /**
     * Rows for whichever adapter is attached. The list is cleared and refilled, never reassigned,
     * so it stays the same object that both adapter constructors received.
     */
    private ArrayList<PaymentMethodsItem> mItemsList = new ArrayList<>();
    private PaymentMethodsAdapter mAdapter;
    private PaymentMethodListAdapter mAdapterList;
    /**
     * Read from KlicApplication on each setItemsMiKlic call. In rent mode it must be non-null and
     * its price must parse as a float.
     */
    private DataPayment mDataPayment;
    /**
     * True selects getPaymentMethodListener, PaymentMethodsAdapter and showPaymentMethods. False
     * selects getPaymentMethodListListener, PaymentMethodListAdapter and showPaymentMethodList.
     */
    private boolean mIsMiKlic;
    /**
     * Holds the coupon code or the literal text "null" when none was given, and the Club Cinepolis
     * check compares against that text.
     */
    private String cupon;
    private UserLocalRepository mUserLocalRepository;

    /**
     * These type codes are compared with each response method's getType() and with the type given
     * to each seed row.
     */
    public final static String VISA_MC = "VISA-MC";
    public final static String AMEX = "AMEX";
    public final static String CINECASH = "CINECASH";
    public final static String CLUBCINEPOLIS = "CLUBCINEPOLIS";
    public final static String PAYPAL = "PAYPAL";
    public final static String CUPON = "CUPON";

    private static String ARG_IS_MI_KLIC = "isMiKlic";
    private static String ARG_CUPON = "cupon";

    /**
     * Leaves ARG_CUPON unset, so onCreateDialog reads the fallback text "null" for the coupon.
     */
    public static PayRentDialog newInstance(boolean isMiKlic) {
        PayRentDialog fragment = new PayRentDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MI_KLIC, isMiKlic);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getString with a default returns the default for a stored null too, so passing a null
     * coupon also reads back as "null".
     */
    public static PayRentDialog newInstance(boolean isMiKlic, String cupon) {
        PayRentDialog fragment = new PayRentDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_MI_KLIC, isMiKlic);
        args.putString(ARG_CUPON, cupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Binding happens here so the views exist before onActivityCreated and the presenter
        // callbacks touch them.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_rent, null);
        ButterKnife.bind(this, v);

        if (getArguments() != null) {
            mIsMiKlic = getArguments().getBoolean(ARG_IS_MI_KLIC);
            cupon = getArguments().getString(ARG_CUPON, "null");
        }

        // Seeds the rows. onActivityCreated calls this again, and the clear inside stops the
        // second call from doubling the list.
        setItemsMiKlic();

        // Cancelling stays blocked until the presenter delivers a list; both show callbacks then
        // call setCancelable(true).
        setCancelable(false);

        // showPaymentMethodList needs this repository for the promo check on the Club Cinepolis
        // row.
        mUserLocalRepository = new UserLocalData(getContext());

        // The false argument tells MaterialDialog not to wrap the custom view in its own scroll
        // view, which leaves scrolling to the RecyclerView.
        return new MaterialDialog.Builder(getContext())
                .customView(v, false)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reloads mDataPayment and the seed rows from application state now that the activity is
        // attached.
        setItemsMiKlic();

        // The request is sent before the adapters below exist, so the show callbacks depend on the
        // reply arriving after this method returns.
        mRegisterListener = new PaymentMethodsPresenter(getActivity(), this, Injection.providePaymentMethodRepository());

        if (mIsMiKlic) {
            mRegisterListener.getPaymentMethodListener();
        } else {
            // The media id stored on KlicApplication comes first. When it is null, the host must
            // be a DetailMovieActivity because it is cast to read the id. A non-numeric price or
            // id throws NumberFormatException here.
            if (((KlicApplication) getActivity().getApplicationContext()).getMediaId() == null) {
                mRegisterListener.getPaymentMethodListListener(Float.parseFloat(mDataPayment.getPrice()), Integer.parseInt(((DetailMovieActivity) getActivity()).getMediaId()), cupon);
            } else {
                mRegisterListener.getPaymentMethodListListener(Float.parseFloat(mDataPayment.getPrice()), Integer.parseInt(((KlicApplication) getActivity().getApplicationContext()).getMediaId()), cupon);
            }
        }

        // Both adapters are built over the same mItemsList, but only one is attached, and each
        // show callback notifies only the adapter that matches its mode.
        mAdapter = new PaymentMethodsAdapter(getActivity(), mItemsList, getFragmentManager(), mIsMiKlic, this);
        mAdapterList = new PaymentMethodListAdapter(getActivity(), mItemsList, getFragmentManager(), mIsMiKlic, this);
        mRecyclerViewPaymentMethods.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        if (mIsMiKlic) {
            mRecyclerViewPaymentMethods.setAdapter(mAdapter);
        } else {
            mRecyclerViewPaymentMethods.setAdapter(mAdapterList);
        }

        // Botón Atrás
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dismiss();
            }
            // Returning true for every key, not only back, marks all key events as handled. Back
            // still closes the dialog through dismiss() even while setCancelable(false) is in
            // effect.
            return true;
        });

        // Both screen events are logged on every onActivityCreated, whatever the value of
        // mIsMiKlic.
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.SELECCIONA_FORMA_PAGO);
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.ADMINISTRAR_METODOS_PAGO);
    }

    /**
     * Builds four disabled "add" rows for VISA_MC, CINECASH, PAYPAL and CLUBCINEPOLIS, each with
     * price 0, plus a coupon row in rent mode when no coupon is active. The zero price matters
     * later: onPaymentNoPonints reprices only rows priced above 0, so untouched seed rows keep 0.
     */
    private void setItemsMiKlic() {
        mDataPayment = ((KlicApplication) getActivity().getApplicationContext()).getDataPayment();
        mItemsList.clear();
        // A partial-points choice holds only for the list it was made in; a new list starts without one.
        ((KlicApplication) getActivity().getApplicationContext()).setPaymentPartialData(null);
        mItemsList.add(new PaymentMethodsItem(R.drawable.ic_tarjeta_disable, getString(R.string.payment_method_agregar_tarjeta_credito), VISA_MC, null, 0, "", 0));
        mItemsList.add(new PaymentMethodsItem(R.drawable.ic_cinecash_disable, getString(R.string.payment_method_agregar_tarjeta_cine_cash), CINECASH, null, 0, "", 1));
        mItemsList.add(new PaymentMethodsItem(R.drawable.ic_paypal_disable, getString(R.string.payment_method_agregar_tarjeta_paypal), PAYPAL, null, 0, "", 2));
        mItemsList.add(new PaymentMethodsItem(R.drawable.ic_club_cinepolis_disable, getString(R.string.payment_method_agregar_tarjeta_club_cinepolis), CLUBCINEPOLIS, null, 0, "", 3));

        // Cupon
        if (mDataPayment != null && !mDataPayment.isMiKlic() && !((KlicApplication) getActivity().getApplicationContext()).isCoupon()) {
            // The coupon row has an empty type, so no response method can replace it and the show
            // callbacks keep it unchanged. It is left out when isCoupon is set, and
            // showPaymentMethodList sets that flag from the partial-points coupon text.
            mItemsList.add(new PaymentMethodsItem(R.drawable.ic_boleto_cupon, getString(R.string.payment_method_tarjeta_cupon), "", null, 0, "", 4));
        }
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {
        setCancelable(true);
        ArrayList<PaymentMethodsItem> itemsList = new ArrayList<>();

        // Verificando relación entre items de las tarjetas del usuario con los items para agregar más tarjetas
        List<String> exist = new ArrayList<>();
        for (PaymentMethodsItem item : mItemsList) {
            PaymentMethodsItem paymentMethodsItem = null;
            for (PaymentMethodListResponse.Response.MethodsItem method: getPaymentMethodResponse.getResponse().getMethodsList()) {
                switch (method.getType()){
                    // AMEX falls through into this case, so an AMEX-only reply still enables the
                    // VISA_MC seed row. The card list is requested with the VISA-MC code in both
                    // branches.
                    case VISA_MC:
                    case AMEX:
                        if (!exist.contains(VISA_MC) && item.getType().equals(VISA_MC)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_tarjeta_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_credito));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(getPaymentMethodResponse.getResponse().getMethodsList(), "VISA-MC"));
                            exist.add(VISA_MC);
                        }
                        if (!exist.contains(AMEX) && item.getType().equals(AMEX)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_tarjeta_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_credito));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(getPaymentMethodResponse.getResponse().getMethodsList(),"VISA-MC"));
                            exist.add(AMEX);
                        }
                        break;
                    case CINECASH:
                        if (!exist.contains(CINECASH) && item.getType().equals(CINECASH)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_cinecash_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_cine_cash));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(getPaymentMethodResponse.getResponse().getMethodsList(), "CINECASH"));
                            exist.add(CINECASH);
                        }
                        break;
                    case CLUBCINEPOLIS:
                        if (!exist.contains(CLUBCINEPOLIS) && item.getType().equals(CLUBCINEPOLIS)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_club_cinepolis_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_club_cinepolis));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(getPaymentMethodResponse.getResponse().getMethodsList(), "CLUBCINEPOLIS"));
                            exist.add(CLUBCINEPOLIS);
                        }
                        break;
                    case PAYPAL:
                        if (!exist.contains(PAYPAL) && item.getType().equals(PAYPAL)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_paypal_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_paypal));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(getPaymentMethodResponse.getResponse().getMethodsList(), "PAYPAL"));
                            exist.add(PAYPAL);
                        }
                        break;
                }
            }

            // A seed row with no matching method stays as the disabled "add" row, so the number
            // and order of rows never change here.
            if (paymentMethodsItem == null) {
                itemsList.add(item);
            } else {
                itemsList.add(paymentMethodsItem);
            }
        }

        // The list is refilled in place before the manage-mode adapter is notified.
        mItemsList.clear();
        mItemsList.addAll(itemsList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPaymentMethodList(PaymentMethodListResponse paymentMethodListResponse) {
        setCancelable(true);
        ArrayList<PaymentMethodsItem> itemsList = new ArrayList<>();

        // With partial points, the app-wide coupon flag becomes true when their coupon text is
        // non-empty. Without them, the flag keeps its earlier value, which setItemsMiKlic reads on
        // the next rebuild.
        if(paymentMethodListResponse.getResponse().getPartialPoints() != null) {
            ((KlicApplication) getActivity().getApplicationContext()).setCupon(!paymentMethodListResponse.getResponse().getPartialPoints().getCouponText().isEmpty());
        }

        // Verificando relación entre items de las tarjetas del usuario con los items para agregar más tarjetas
        List<String> exist = new ArrayList<>();
        for (PaymentMethodsItem item : mItemsList) {
            PaymentMethodsItem paymentMethodsItem = null;
            for (PaymentMethodListResponse.Response.MethodsItem method: paymentMethodListResponse.getResponse().getMethods()) {
                switch (method.getType()){
                    case VISA_MC:
                    case AMEX:
                        if (!exist.contains(VISA_MC) && item.getType().equals(VISA_MC)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_tarjeta_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_credito));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(paymentMethodListResponse.getResponse().getMethods(), VISA_MC));
                            paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                            exist.add(VISA_MC);
                        }
                        if (!exist.contains(AMEX) && item.getType().equals(AMEX)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_tarjeta_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_credito));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(paymentMethodListResponse.getResponse().getMethods(), VISA_MC));
                            paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                            exist.add(AMEX);
                        }
                        break;
                    case CINECASH:
                        if (!exist.contains(CINECASH) && item.getType().equals(CINECASH)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_cinecash_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_cine_cash));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(paymentMethodListResponse.getResponse().getMethods(), CINECASH));
                            paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                            // The id comes from the first CINECASH method met, because exist
                            // blocks the rest.
                            paymentMethodsItem.setIdPaymentMethod(method.getId());
                            exist.add(CINECASH);
                        }
                        break;
                    case CLUBCINEPOLIS:
                        if (!exist.contains(CLUBCINEPOLIS) && item.getType().equals(CLUBCINEPOLIS)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_club_cinepolis_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_club_cinepolis));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(paymentMethodListResponse.getResponse().getMethods(), CLUBCINEPOLIS));
                            // With partial points, price holds the points value and pesosValue
                            // holds the cash part. Without them, the row shows the plain pesos
                            // price and is disabled.
                            if (paymentMethodListResponse.getResponse().getPartialPoints() != null) {
                                paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getPartialPoints().getPuntosValue());
                                paymentMethodsItem.setPesosValue(String.valueOf(paymentMethodListResponse.getResponse().getPartialPoints().getPesosValue()));
                            } else {
                                paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                                paymentMethodsItem.setEnable(false);
                            }

                            // Si el usuario está promovido y viene con cupón, se deshabilita el pago con puntos
                            if (
                                    mUserLocalRepository.isPromo() &&
                                            !cupon.equals("null")
                                    ) {
                                paymentMethodsItem.setEnable(false);
                                paymentMethodsItem.setIcon(R.drawable.ic_club_cinepolis_disable);
                            }

                            // The balance and the no-points pesos price are stored on every Club
                            // Cinepolis row, whichever branch above ran, including disabled rows.
                            paymentMethodsItem.setSaldo(method.getPoints());
                            paymentMethodsItem.setPesosValueNoPoints(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                            paymentMethodsItem.setIdPaymentMethod(method.getId());
                            exist.add(CLUBCINEPOLIS);
                        }
                        break;
                    case PAYPAL:
                        if (!exist.contains(PAYPAL) && item.getType().equals(PAYPAL)) {
                            paymentMethodsItem = new PaymentMethodsItem();
                            paymentMethodsItem.setIcon(R.drawable.ic_paypal_enable);
                            paymentMethodsItem.setNameMethods(getString(R.string.payment_method_tarjeta_paypal));
                            paymentMethodsItem.setMethodsList(Utils.orderPaymentMethodList(paymentMethodListResponse.getResponse().getMethods(), PAYPAL));
                            paymentMethodsItem.setPrice(paymentMethodListResponse.getResponse().getNoPoints().getPesosValue());
                            paymentMethodsItem.setIdPaymentMethod(method.getId());
                            exist.add(PAYPAL);
                        }
                        break;
                }
            }
            if (paymentMethodsItem == null) {
                itemsList.add(item);
            } else {
                itemsList.add(paymentMethodsItem);
            }
        }

        // The same in-place refill, this time notifying the rent-mode adapter.
        mItemsList.clear();
        mItemsList.addAll(itemsList);
        mAdapterList.notifyDataSetChanged();
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        if (state) {
            mLoading.setVisibility(View.VISIBLE);
            mContentPaymentMethods.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mContentPaymentMethods.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMessageError(String error) {
        // When the fragment no longer has a context, for example after detaching before the
        // presenter answered, the error is dropped.
        if (getContext() != null) {
            setDialogMessageError(error);
        }
    }

    /**
     * The error dialog is a child of this fragment, and its listener dismisses this dialog too, so
     * an error ends the payment dialog.
     */
    public void setDialogMessageError(String message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);
        errorDialogFragment.setErrorListener(() -> dismiss());
        errorDialogFragment.show(getChildFragmentManager(), ErrorDialogFragment.class.getName());
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    // Callback que se invoca cuando el usuario no tiene puntos suficientes
    @Override
    public void onPaymentNoPonints(float prices, float points, int pos, String paymentId) {
        containerTcc.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);
        mItemsList.remove(pos);
        ArrayList<PaymentMethodsItem> items = new ArrayList<>();
        for (PaymentMethodsItem item: mItemsList){
            if (item.getPrice() > 0){
                item.setPrice(prices);
            }
            items.add(item);
        }
        mItemsList.clear();
        mItemsList.addAll(items);
        mAdapterList.notifyDataSetChanged();
        saldo.setText(String.format("Saldo: %spts.", StringUtils.stripZeros(String.valueOf(points))));
        text2.setText(String.format("%spts. + $%s\ncon otro método de pago", StringUtils.stripZeros(String.valueOf(points)), StringUtils.stripZeros(String.valueOf(prices))));
        text1.setText(getContext().getString(R.string.payment_method_tus_puntos_no_son_suficientes));
        // TextView.setTextSize(float) takes scaled pixels (sp).
        text1.setTextSize(14);
        // The amount is the points part, not the cash remainder. The record sits on
        // KlicApplication until setItemsMiKlic clears it on the next rebuild.
        PaymentPartialData paymentPartialData = new PaymentPartialData();
        paymentPartialData.setPaymentId(paymentId);
        paymentPartialData.setAmount(points);
        paymentPartialData.setPaymentPartial(true);
        ((KlicApplication) getActivity().getApplicationContext()).setPaymentPartialData(paymentPartialData);
    }
}
