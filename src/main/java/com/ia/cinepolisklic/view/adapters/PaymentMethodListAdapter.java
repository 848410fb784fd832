/*
 * Renders payment method rows and turns a tap into the matching add or select flow.
 * onBindViewHolder fills in the icon, name and price. For rows carrying a balance it also fills in
 * points, the pesos part and promo markers, then attaches a click handler. The handler branches on
 * the row position, so the list order must match the five index constants. Most branches call the
 * listener's onDismiss, open an add screen when the item has no saved methods or a get dialog fed
 * with those methods as JSON, and log the choice to analytics. The club branch also updates
 * payment totals held on the application object and checks them against the balance.
 */
package com.ia.cinepolisklic.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCineCashDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCuponCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddPayPalCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetCineCashDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetPayPalDialog;
import com.ia.cinepolisklic.view.models.PaymentMethodsItem;
import com.ia.cinepolisklic.view.utils.StringUtils;

import java.util.List;

/**
 * Payment methods adapter
 */
public class PaymentMethodListAdapter extends RecyclerView.Adapter<PaymentMethodListAdapter.itemViewHolder>
{
    //region Variables
    private List<PaymentMethodsItem> mList;
    private FragmentManager mFragmentManager;
    private boolean mIsMiKlic;
    private Context mContext;
    private PaymentMethodsListener mPaymentMethodsListener;
    /**
     * Local user store, read on every bind for the promo flag that decides whether the promo icon
     * shows.
     */
    private UserLocalData userLocalData;
    /**
     * Balance shared by all rows. Each bind with a non-empty saldo overwrites it, and click
     * handlers read the field when tapped, so the club checks compare against the most recently
     * parsed balance, not one captured per row.
     */
    private float points = 0;
    /**
     * These are row indexes, not item kinds. The click switch matches on adapter position, so
     * whatever item sits at index 3 gets the club logic.
     */
    private static final int TARJETA_CREDITO = 0;
    private static final int CINECASH = 1;
    private static final int PAYPAL = 2;
    private static final int CLUB_CINEPOLIS = 3;
    private static final int CUPON = 4;
    //endregion

    //region Public Methods
    /**
     * Adapter constructor
     */
    public PaymentMethodListAdapter(Context context, List<PaymentMethodsItem> mList, FragmentManager mFragmentManager,
                                    boolean miKlic, PaymentMethodsListener paymentMethodsListener)
    {
        this.mContext = context;
        this.mList = mList;
        this.mFragmentManager = mFragmentManager;
        mIsMiKlic = miKlic;
        mPaymentMethodsListener = paymentMethodsListener;
        userLocalData = new UserLocalData(context);
    }
    //endregion

    //region Override Methods
    /**
     * Inflates the item views
     */
    @Override
    public itemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_methods_item,
                parent, false);
        return new itemViewHolder(v);
    }

    /**
     * Obtains the items information and is binded
     * with the item view
     */
    @Override
    public void onBindViewHolder(itemViewHolder holder, final int position)
    {
        final PaymentMethodsItem item = mList.get(position);
        // The methods list is serialized once per bind and handed to the get dialogs' newInstance;
        // Gson renders a null list as the text null.
        Gson gson = new Gson();
        final String gsonMethods = gson.toJson(item.getMethodsList());
        holder.mIcon.setImageResource(item.getIcon());
        holder.mName.setText(item.getNameMethods());
        // Price text is set only for a positive price; for balance rows it is overwritten below
        // with a points format.
        if (item.getPrice() > 0) {
            holder.price.setText(String.format("$%s", StringUtils.stripZeros(String.valueOf(item.getPrice()))));
        }
        if(item.getSaldo()!=null){
            if(!item.getSaldo().isEmpty()){
                // Float.parseFloat throws NumberFormatException for non-numeric text, so saldo
                // must hold a plain number here; for example, "150" gives points 150.
                points = Float.parseFloat(item.getSaldo());
                holder.saldo.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                holder.saldo.setText(String.format("Saldo: %spts.",StringUtils.stripZeros(String.valueOf(item.getSaldo()))));
                // Only the exact string "0.0" counts as having no pesos part. In that case the row
                // shows the points price alone; otherwise it adds the pesos value prefixed with +
                // and shows the card label.
                if(item.getPesosValue().equals("0.0")){
                    holder.price.setText(String.format("%spts.",StringUtils.stripZeros(String.valueOf(item.getPrice()))));
                    holder.textTarjeta.setVisibility(View.GONE);
                    holder.priceText.setVisibility(View.GONE);
                }else{
                    holder.price.setText(String.format("%spts.",StringUtils.stripZeros(String.valueOf(item.getPrice()))));
                    holder.priceText.setText(String.format("+%s",StringUtils.stripZeros(String.valueOf(item.getPesosValue()))));
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.textTarjeta.setVisibility(View.VISIBLE);
                }
                // A zero or negative balance swaps in the disabled club icon. Otherwise the promo
                // icon shows only when the promo flag is on and the balance covers
                // getPesosValueNoPoints; for example, balance 150 against 120 shows it, and
                // against 180 hides it.
                if(points <= 0){
                    holder.mIcon.setImageResource(R.drawable.ic_club_cinepolis_disable);
                }else{
                    if(userLocalData.isPromo() && Float.parseFloat(item.getSaldo())>=item.getPesosValueNoPoints()){
                        holder.mIconPromo.setVisibility(View.VISIBLE);
                    }else{
                        holder.mIconPromo.setVisibility(View.GONE);
                    }
                }
            }else{
                // An empty saldo hides every balance-related view, including the price, so such
                // rows show only icon and name.
                holder.saldo.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.mIconPromo.setVisibility(View.GONE);
                holder.textTarjeta.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            }
        }
        // The handler captures this bind's position and item, and the position alone chooses the
        // branch.
        holder.mView.setOnClickListener(view -> {
            switch (position) {
                case TARJETA_CREDITO:
                    mPaymentMethodsListener.onDismiss();
                    // A null methods list opens the add dialog; otherwise the get dialog receives
                    // the saved methods as JSON.
                    if (item.getMethodsList() == null) {
                        PaymentAddCardCreditDialog paymentAddCardCreditDialog = new PaymentAddCardCreditDialog();
                        paymentAddCardCreditDialog.show(mFragmentManager, PaymentAddCardCreditDialog.class.getName());
                    } else {
                        PaymentGetCardCreditDialog paymentGetCardCreditDialog = PaymentGetCardCreditDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetCardCreditDialog.show(mFragmentManager, PaymentGetCardCreditDialog.class.getName());
                    }
                    // Only the card branch records a screen event before the selection event.
                    FirebaseAnalyticsKlic.newInstance(mContext).screenEvent(ConstantsFirebaseAnalytics.Screens.SELECCIONA_TARJETA_CREDITO);
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.TC);
                    break;
                case CINECASH:
                    mPaymentMethodsListener.onDismiss();
                    if (item.getMethodsList() == null) {
                        PaymentAddCineCashDialog paymentAddCineCashDialog = new PaymentAddCineCashDialog();
                        paymentAddCineCashDialog.show(mFragmentManager, PaymentAddCineCashDialog.class.getName());
                    } else {
                        PaymentGetCineCashDialog paymentGetCineCashDialog = PaymentGetCineCashDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetCineCashDialog.show(mFragmentManager, PaymentGetCineCashDialog.class.getName());
                    }
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.CINECASH);
                    break;
                case PAYPAL:
                    mPaymentMethodsListener.onDismiss();
                    if (item.getMethodsList() == null) {
                        // PayPal's add flow is an Activity started through an Intent from the
                        // adapter's context rather than a dialog.
                        mContext.startActivity(new Intent(mContext, PaymentAddPayPalCinepolis.class));
                    } else {
                        PaymentGetPayPalDialog paymentGetPayPalDialog = PaymentGetPayPalDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetPayPalDialog.show(mFragmentManager, PaymentGetPayPalDialog.class.getName());
                    }
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.PAYPAL);
                    break;
                case CLUB_CINEPOLIS:
                    // An item in the club slot whose getMethod() returns 4 runs the coupon flow
                    // instead. The club logic also requires isEnable(), and a disabled item does
                    // nothing on tap.
                    if (item.getMethod() != 4) {
                        if(item.isEnable()) {
                            float prices;
                            // Picks the price to compare against the balance: the full item price
                            // when the pesos value parses to zero, else getPesosValueNoPoints. For
                            // example, pesos "0.0" with price 200 gives 200, while pesos "50" uses
                            // the no-points value.
                            if (Double.parseDouble(item.getPesosValue()) == 0)
                                prices = item.getPrice();
                            else
                                prices = item.getPesosValueNoPoints();
                            ((KlicApplication) mContext.getApplicationContext()).getDataPayment().setPriceTotal(Float.parseFloat(((KlicApplication) mContext.getApplicationContext()).getDataPayment().getPrice()));
                            // Runs after the previous statement copies the current price string
                            // into the total. The total therefore keeps the price from before the
                            // tap, and the price is replaced with the chosen figure only when
                            // saved methods exist.
                            if (item.getMethodsList() != null)
                                ((KlicApplication) mContext.getApplicationContext()).getDataPayment().setPrice(String.valueOf(prices));
                            // A visible saldo view marks that this row's bind had a non-empty
                            // balance; only then are points checked before opening a dialog.
                            if (holder.saldo.getVisibility() == View.VISIBLE) {
                                // Without a coupon payment, the chosen price is compared with the
                                // balance; with one, the coupon's price is compared instead. For
                                // example, with points 150 and price 200 and no coupon, the
                                // listener handles the shortfall; a coupon priced 100 opens the
                                // dialog.
                                if (((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() == null) {
                                    if (points >= prices) {
                                        mPaymentMethodsListener.onDismiss();
                                        PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, mIsMiKlic);
                                        paymentGetClubCinepolisDialog.show(mFragmentManager, PaymentGetClubCinepolisDialog.class.getName());
                                    } else {
                                        // The shortfall is passed to the listener with the pesos
                                        // value, balance, row index and method id, and no dismiss
                                        // is sent in this case.
                                        if (mPaymentMethodsListener != null)
                                            mPaymentMethodsListener.onPaymentNoPonints(Float.parseFloat(item.getPesosValue()), points, position, item.getIdPaymentMethod());
                                    }
                                } else {
                                    if (((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice() <= points) {
                                        mPaymentMethodsListener.onDismiss();
                                        PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, mIsMiKlic);
                                        paymentGetClubCinepolisDialog.show(mFragmentManager, PaymentGetClubCinepolisDialog.class.getName());
                                    } else {
                                        if (mPaymentMethodsListener != null)
                                            mPaymentMethodsListener.onPaymentNoPonints(Float.parseFloat(item.getPesosValue()), points, position, item.getIdPaymentMethod());
                                    }
                                }
                            } else {
                                // With no balance shown, the flow matches the other methods: an
                                // add dialog when nothing is saved, a get dialog otherwise.
                                if (item.getMethodsList() == null) {
                                    PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
                                    paymentAddClubCinepolis.show(mFragmentManager, PaymentAddClubCinepolis.class.getName());
                                } else {
                                    PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, mIsMiKlic);
                                    paymentGetClubCinepolisDialog.show(mFragmentManager, PaymentGetClubCinepolisDialog.class.getName());
                                }
                                FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                                        ConstantsFirebaseAnalytics.Events.CC);
                                // Here onDismiss runs after the dialog is shown and the event is
                                // logged, the reverse of the order in the other branches.
                                mPaymentMethodsListener.onDismiss();
                            }
                        }
                    } else {
                        mPaymentMethodsListener.onDismiss();
                        PaymentAddCuponCinepolis paymentAddCuponCinepolis = new PaymentAddCuponCinepolis();
                        paymentAddCuponCinepolis.show(mFragmentManager, PaymentAddCuponCinepolis.class.getName());
                        FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                                ConstantsFirebaseAnalytics.Events.CUPON);
                    }
                    break;
                // Index 4 always opens the coupon add dialog and ignores the item's methods list.
                case CUPON:
                    mPaymentMethodsListener.onDismiss();
                    PaymentAddCuponCinepolis paymentAddCuponCinepolis = new PaymentAddCuponCinepolis();
                    paymentAddCuponCinepolis.show(mFragmentManager, PaymentAddCuponCinepolis.class.getName());
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.CUPON);
                    break;
            }
        });

    }

    /**
     * Get quantity of items to show
     */
    @Override
    public int getItemCount()
    {
        return mList.size();
    }
    //endregion

    //region Nested Types
    /**
     * Item ViewHolder
     */
    public static class itemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * View references are looked up once per inflated row, so the row layout must contain all
         * seven ids used below.
         */
        public View mView;
        public ImageView mIcon;
        public ImageView mIconPromo;
        public TextView mName,saldo,price,textTarjeta,priceText;

        public itemViewHolder(View v)
        {
            super(v);
            mView = v;
            mIcon = v.findViewById(R.id.icon);
            mIconPromo = v.findViewById(R.id.icon_promo);
            mName = v.findViewById(R.id.name);
            price = v.findViewById(R.id.price);
            priceText = v.findViewById(R.id.text_price);
            saldo = v.findViewById(R.id.saldo);
            textTarjeta = v.findViewById(R.id.text_tarjeta);
        }
    }

    /**
     * Listener with the payment methods action
     */
    public interface PaymentMethodsListener
    {
        /**
         * Called on handled taps; in most branches it runs before the next screen opens.
         */
        void onDismiss();
        /**
         * Receives the club case where the balance does not cover the price.
         */
        void onPaymentNoPonints(float price, float points, int idx, String idPaymentMethod);
    }
    //endregion
}
