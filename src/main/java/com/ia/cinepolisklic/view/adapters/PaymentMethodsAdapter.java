/*
 * Renders payment method rows showing only an icon and a name, and opens the matching add or
 * select flow on tap. onBindViewHolder serializes the item's saved methods to JSON and attaches a
 * handler that branches on the row position, so the list order must match the five index
 * constants. Every branch first calls the listener's onDismiss, then opens the next screen and
 * logs the selection to analytics. Except for the coupon branch, that screen is an add flow when
 * the methods list is null, or a get dialog built from the JSON otherwise. No balance, prices or
 * application-level payment data are involved.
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
import com.ia.cinepolisklic.R;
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

import java.util.List;

/**
 * Payment methods adapter
 */
public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.itemViewHolder>
{
    //region Variables
    private List<PaymentMethodsItem> mList;
    private FragmentManager mFragmentManager;
    private boolean mIsMiKlic;
    private Context mContext;
    private PaymentMethodsListener mPaymentMethodsListener;
    /**
     * These are row positions matched by the click switch, not item kinds; rows past index 4 do
     * nothing on tap.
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
    public PaymentMethodsAdapter(Context context,
                                 List<PaymentMethodsItem> mList,
                                 FragmentManager mFragmentManager,
                                 boolean miKlic,
                                 PaymentMethodsListener paymentMethodsListener)
    {
        this.mContext = context;
        this.mList = mList;
        this.mFragmentManager = mFragmentManager;
        mIsMiKlic = miKlic;
        // The listener must be non-null, since every tap branch calls it first.
        mPaymentMethodsListener = paymentMethodsListener;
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
        Gson gson = new Gson();
        // Gson renders a null methods list as the text null; that value reaches only branches
        // where the list is non-null.
        final String gsonMethods = gson.toJson(item.getMethodsList());

        holder.mIcon.setImageResource(item.getIcon());
        holder.mName.setText(item.getNameMethods());
        // The handler captures this bind's position and item, and the position alone selects the
        // branch.
        holder.mView.setOnClickListener(view -> {
            switch (position) {
                case TARJETA_CREDITO:
                    mPaymentMethodsListener.onDismiss();
                    // A null methods list means nothing is saved yet, so the add dialog opens;
                    // otherwise the get dialog lists the saved methods.
                    if (item.getMethodsList() == null) {
                        PaymentAddCardCreditDialog paymentAddCardCreditDialog = new PaymentAddCardCreditDialog();
                        paymentAddCardCreditDialog.show(mFragmentManager, PaymentAddCardCreditDialog.class.getName());
                    } else {
                        PaymentGetCardCreditDialog paymentGetCardCreditDialog =
                                PaymentGetCardCreditDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetCardCreditDialog.show(mFragmentManager, PaymentGetCardCreditDialog.class.getName());
                    }
                    // Only the card branch records a screen event in addition to the selection
                    // event.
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
                        // PayPal's add flow is an Activity started through an Intent rather than a
                        // dialog.
                        mContext.startActivity(new Intent(mContext, PaymentAddPayPalCinepolis.class));
                    } else {
                        PaymentGetPayPalDialog paymentGetPayPalDialog = PaymentGetPayPalDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetPayPalDialog.show(mFragmentManager, PaymentGetPayPalDialog.class.getName());
                    }
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.PAYPAL);
                    break;
                // The club branch has no balance or coupon check here; it always dismisses, then
                // opens the add or get flow like the other methods.
                case CLUB_CINEPOLIS:
                    mPaymentMethodsListener.onDismiss();
                    if (item.getMethodsList() == null) {
                        PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
                        paymentAddClubCinepolis.show(mFragmentManager, PaymentAddClubCinepolis.class.getName());
                    } else {
                        PaymentGetClubCinepolisDialog paymentGetClubCinepolisDialog = PaymentGetClubCinepolisDialog.newInstance(gsonMethods, mIsMiKlic);
                        paymentGetClubCinepolisDialog.show(mFragmentManager, PaymentGetClubCinepolisDialog.class.getName());
                    }
                    FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.Events.METODO_PAGO_SELECCIONADO,
                            ConstantsFirebaseAnalytics.Events.CC);
                    break;
                // The coupon branch ignores the methods list and always opens the add dialog.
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
         * Only the icon and name views are looked up, so any other views in the shared row layout
         * are left untouched by this adapter.
         */
        public View mView;
        public ImageView mIcon;
        public TextView mName;

        public itemViewHolder(View v)
        {
            super(v);
            mView = v;
            mIcon = v.findViewById(R.id.icon);
            mName = v.findViewById(R.id.name);
        }
    }

    /**
     * Listener with the payment methods action
     */
    public interface PaymentMethodsListener
    {
        /**
         * Dismissal is the only callback; this adapter reports no balance shortfall.
         */
        void onDismiss();
    }
    //endregion
}
