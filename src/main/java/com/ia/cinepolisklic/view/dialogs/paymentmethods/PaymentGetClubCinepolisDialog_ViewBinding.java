/*
 * Ties the dialog's @BindView fields to views in the inflated layout and clears them again on
 * unbind; ButterKnife.bind in the dialog finds this class by its name. The constructor runs on the
 * UI thread with the layout root as source. Each binding can be used only once, because unbind
 * drops the target.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentGetClubCinepolisDialog_ViewBinding implements Unbinder {
    private PaymentGetClubCinepolisDialog target;

    @UiThread
    public PaymentGetClubCinepolisDialog_ViewBinding(PaymentGetClubCinepolisDialog target, View source) {
        this.target = target;

        target.mNoClubCinepolis = Utils.findRequiredViewAsType(source, R.id.no_club_cinepolis, "field 'mNoClubCinepolis'", TextView.class);
        target.mContentClubCinepolis = Utils.findRequiredViewAsType(source, R.id.content_club_cinepolis, "field 'mContentClubCinepolis'", LinearLayout.class);
        target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
        target.mPuntos = Utils.findRequiredViewAsType(source, R.id.puntos, "field 'mPuntos'", TextView.class);
        target.mBtnConfirmarPago = Utils.findRequiredViewAsType(source, R.id.btn_confirmar_pago, "field 'mBtnConfirmarPago'", Button.class);
        target.mBtnDeteleClubCinepolis = Utils.findRequiredViewAsType(source, R.id.btn_delete_club_cinepolis, "field 'mBtnDeteleClubCinepolis'", Button.class);
        target.mContentError = Utils.findRequiredViewAsType(source, R.id.content_error, "field 'mContentError'", LinearLayout.class);
        target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
        target.mBtnVolverIntentar = Utils.findRequiredViewAsType(source, R.id.btn_volver_a_intentar, "field 'mBtnVolverIntentar'", Button.class);
        target.mBtnElegirOtroMetodo = Utils.findRequiredViewAsType(source, R.id.btn_elegir_otro_metodo, "field 'mBtnElegirOtroMetodo'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PaymentGetClubCinepolisDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mNoClubCinepolis = null;
        target.mContentClubCinepolis = null;
        target.mLoading = null;
        target.mPuntos = null;
        target.mBtnConfirmarPago = null;
        target.mBtnDeteleClubCinepolis = null;
        target.mContentError = null;
        target.mTextError = null;
        target.mBtnVolverIntentar = null;
        target.mBtnElegirOtroMetodo = null;
    }
}
