/*
 * Shows the genre submenus in a vertical RecyclerView. initView creates the presenter, builds the
 * adapter around the fragment's own mGeneros list, and asks the presenter for genres. The
 * presenter answers through the view callbacks: it toggles the loading panel through
 * showProgressIndicator, reports failures through showMessageError, and delivers data through
 * showSendGeneros. Because the adapter holds the same list instance, new data is copied into
 * mGeneros and the adapter is notified.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.cinepolis.klic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.movie.generos.SubMenu;
import com.ia.cinepolisklic.presenters.generos.GenerosContract;
import com.ia.cinepolisklic.presenters.generos.GenerosPresenter;
import com.ia.cinepolisklic.view.adapters.GenerosAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GenerosFragment extends BaseFragment implements GenerosContract.View {
    @BindView(com.ia.cinepolisklic.R.id.recycler_mi_klic)
    RecyclerView mRecyclerViewmiKlic;
    @BindView(R.id.loading)
    LinearLayout mLoading;

    private UserLocalRepository mUserLocalRepository;
    private GenerosContract.GeneroListener mGeneroListener;
    private GenerosAdapter mAdapter;
    private List<SubMenu> mGeneros = new ArrayList<>();
    private ArrayList<Integer> mIconList = new ArrayList<>();

    private String url = "";

    @Override
    protected int getFragmentLayout() {
        return com.ia.cinepolisklic.R.layout.fragment_generos;
    }

    @Override
    public void initView(View view, Bundle saveInstanceState) {
        super.initView(view, saveInstanceState);

        mGeneroListener = new GenerosPresenter(getContext(), this, Injection.provideMovieRepository());
        if (mUserLocalRepository == null) {
            mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
        }

        // The adapter must exist before getGeneros runs, because showSendGeneros calls
        // notifyDataSetChanged on it.
        setItemsGenero();
        mGeneroListener.getGeneros();

    }

    private void setItemsGenero() {
        // url is still empty at this point, so the adapter gets an empty string. The picture base
        // address is applied per item in showSendGeneros instead.
        mAdapter = new GenerosAdapter(getActivity(), mGeneros, this.url, getActivitySupportFragmentManager());
        mRecyclerViewmiKlic.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerViewmiKlic.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGeneroListener.onDestroy();
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        // true hides the list behind the loading panel, and false reverses it.
        if (state) {
            mRecyclerViewmiKlic.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewmiKlic.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessageError(String errorString) {
        setDialogMessageError(errorString);
    }

    @Override
    public void showSendGeneros(List<SubMenu> generos, String url) {
        // The list is cleared rather than replaced, because the adapter reads this same instance.
        mGeneros.clear();

        for (SubMenu subMenu : generos) {
            // Each picture path gets the given url as a prefix, and the SubMenu objects are
            // changed in place. With url "base/" and picture "a.png", the item ends up as
            // "base/a.png". Passing the same objects again would add the prefix a second time.
            subMenu.setPicture(url + subMenu.getPicture());
            mGeneros.add(subMenu);
        }
        mAdapter.notifyDataSetChanged();
    }
}
