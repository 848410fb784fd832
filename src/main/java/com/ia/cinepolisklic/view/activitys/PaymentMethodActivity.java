/*
 * Hosts PaymentMethodFragment in a SingleFragmentActivity and logs a payment-methods screen event
 * to Firebase Analytics once initView runs. It also sets up a toolbar whose navigation icon goes
 * back and whose label shows the prompt for choosing a payment method.
 */
package com.ia.cinepolisklic.view.activitys;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.PaymentMethodFragment;

public class PaymentMethodActivity extends SingleFragmentActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the base setup runs before the toolbar and mLabelTitle
        // are used.
        setupToolbarConfig();
    }

    @Override
    public void initView() {
        super.initView();
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.METODOSDEPAGO);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_payment_method;
    }

    @Override
    protected Fragment createFragment() {
        return new PaymentMethodFragment();
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        // The default up arrow is disabled, and the custom ic_back icon with its listener takes
        // its place, sending taps through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        setTitleToolbar(R.string.payment_method_elegir_metodo_de_pago);
    }

    /**
     * Resolves the string resource and writes it to the bound title label.
     */
    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

}
