/*
 * Shows four payment methods as an expandable list in which each group carries its own child
 * fragment. initView builds the data with prepareData and then gives it to the adapter, and an
 * expand listener keeps at most one group open at a time.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.adapters.PaymentMethodExpandableListAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.fragments.paymentmethod.CineCashFragment;
import com.ia.cinepolisklic.view.fragments.paymentmethod.ClubCinepolisFragment;
import com.ia.cinepolisklic.view.fragments.paymentmethod.PaypalFragment;
import com.ia.cinepolisklic.view.fragments.paymentmethod.TarjetaCreditoFragment;
import com.ia.cinepolisklic.view.models.PaymentMethodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentMethodFragment extends BaseFragment {

    private List<PaymentMethodModel> mItemsList;

    PaymentMethodExpandableListAdapter mAdapter;

    /**
     * Maps each method model to the fragment shown under its group; the adapter receives both this
     * map and the group list.
     */
    HashMap<PaymentMethodModel, Fragment> mListDataChild;

    @BindView(R.id.expandable_list)
    ExpandableListView mExpListView;

    private ProgressDialog progressDialogSignIn;

    public PaymentMethodFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // Must run before the adapter is created, because it fills both collections the adapter
        // receives.
        prepareData();

        mAdapter = new PaymentMethodExpandableListAdapter(getActivity(), mItemsList, mListDataChild, getFragmentManager());
        // setting list adapter
        mExpListView.setAdapter(mAdapter);


        // Listview Group expanded listener: keeps only one group expanded at a time
        mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no group has been expanded yet. For example, expanding group 2 and then
            // group 0 collapses group 2, and the stored value becomes 0.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousItem )
                    mExpListView.collapseGroup(previousItem );
                previousItem = groupPosition;
            }
        });
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_payment_method;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void setProgressState(Boolean state) {
        progressDialogSignIn = ProgressDialog.show(getContext(), null,
                getString(R.string.text_dialog_sign_in), state);
    }

    /**
     * Builds the groups in fixed display order: credit card, cine cash, PayPal and club, each with
     * a new fragment instance.
     */
    private void prepareData() {
        mItemsList = new ArrayList<>();
        mListDataChild = new HashMap<>();
        mItemsList.add(new PaymentMethodModel(getString(R.string.payment_method_tarjeta_credito), R.drawable.ic_tarjeta_credito, new TarjetaCreditoFragment()));
        mItemsList.add(new PaymentMethodModel(getString(R.string.payment_method_tarjeta_cine_cash), R.drawable.ic_cinecash, new CineCashFragment()));
        mItemsList.add(new PaymentMethodModel(getString(R.string.payment_method_tarjeta_paypal), R.drawable.ic_paypal, new PaypalFragment()));
        mItemsList.add(new PaymentMethodModel(getString(R.string.payment_method_tarjeta_club_cinepolis), R.drawable.ic_club_cinepolis, new ClubCinepolisFragment()));

        // Keys each model to its own fragment, so the map has one entry per group.
        for (int x = 0; x < mItemsList.size(); x++) {
            mListDataChild.put(mItemsList.get(x), mItemsList.get(x).getFragment());
        }
    }
}
