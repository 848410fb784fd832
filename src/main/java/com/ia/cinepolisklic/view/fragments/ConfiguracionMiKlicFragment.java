/*
 * Lists two Mi Klic settings entries, payment methods and downloads, in a vertical RecyclerView
 * through ConfiguracionMiKlicAdapter, with this fragment registered as the adapter's listener.
 * initView gets the user local repository, builds the list and logs a Firebase screen event. Every
 * onResume posts the Configuración title over EventBus and, while the application flag for adding
 * PayPal in Mi Klic is set, stores fresh payment data on the application and opens PayRentDialog.
 * onNoNetworkError reports connectivity failures with a snackbar carrying error code 113.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.adapters.ConfiguracionMiKlicAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.models.MiklicModel;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ConfiguracionMiKlicFragment extends BaseFragment implements ConfiguracionMiKlicAdapter.ConfiguracionListener{

    @BindView(R.id.recycler_configuracion)
    RecyclerView mRecyclerViewConfiguracion;

    /**
     * Reused across initView calls; setItemsMiKlic clears it first so the entries are not
     * duplicated.
     */
    private ArrayList<MiklicModel> mItemsList = new ArrayList<>();
    private ConfiguracionMiKlicAdapter mAdapter;
    private UserLocalRepository mUserLocalRepository;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_configuracion_mi_klic;
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The repository is obtained once per fragment instance and kept for later initView calls.
        if(mUserLocalRepository == null){
            mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
        }
        setItemsMiKlic();
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.CONFIGURACION);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the activity title is set again each time this fragment comes
        // back to the front.
        setupToolbarConfig();
        // The flag lives on the application object, so another screen can set it and this check
        // acts on it at the next resume.
        if (((KlicApplication) getContext().getApplicationContext()).isAddPaypalMiKlic()) {
            ((KlicApplication) getActivity().getApplicationContext())
                    .setDataPayment(new DataPayment(true, null, 1, null));
            PayRentDialog payRentDialog = PayRentDialog.newInstance(true);
            payRentDialog.show(getActivitySupportFragmentManager(), PayRentDialog.class.getName());
        }
    }

    @Override
    public void onNoNetworkError(View view){
        // Formats the generic error text with error code 113.
        String msg = CodeErros.Code.Error113.getFormatStr(getContext().getString(R.string.error_generic));
        Utils.showSnackbar(view, msg).show();
    }

    private void setItemsMiKlic(){
        mItemsList.clear();
        mItemsList.add(new MiklicModel(getString(R.string.mi_klic_text_metodos_de_pago), R.drawable.ic_tarjeta_disable));
        mItemsList.add(new MiklicModel(getString(R.string.mi_klic_text_descargas), R.drawable.ic_confi_descargas));
        // A new adapter is made on each call, and the listener is attached right away so item
        // events reach this fragment.
        mAdapter = new ConfiguracionMiKlicAdapter(getActivity(), mItemsList, getActivitySupportFragmentManager());
        mAdapter.setConfiguracionListener(this);
        mRecyclerViewConfiguracion.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerViewConfiguracion.setAdapter(mAdapter);
    }

    private void setupToolbarConfig() {
        EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.newInstance(getString(R.string.mi_klic_text_configuracion)));

    }
}
