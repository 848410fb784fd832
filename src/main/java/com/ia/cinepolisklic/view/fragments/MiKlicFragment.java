/*
 * Builds the user's Mi Klic screen: a vertical list of three menu entries, the user's photo and
 * full name, and a title change for the hosting screen. All setup runs from initView in a fixed
 * order. The user repository is fetched first because the name lookup reads it. The photo comes
 * from a bitmap cached on KlicApplication, with a placeholder drawable when none is cached.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.adapters.MiKlicAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.models.MiklicModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MiKlicFragment extends BaseFragment {

  @BindView(R.id.text_user_name) TextView mUserName;
  @BindView(R.id.portada_mi_klic) ImageView mPortadaImage;
  @BindView(R.id.recycler_mi_klic) RecyclerView mRecyclerViewmiKlic;
  @BindView(R.id.photo_user) CircleImageView mPhotoUser;

  private UserLocalRepository mUserLocalRepository;
  private MiKlicAdapter mAdapter;
  private ArrayList<MiklicModel> mItemsList = new ArrayList<>();

  @Override protected int getFragmentLayout() {
    return R.layout.fragment_mi_klic;
  }

  @Override public void initView(View view, Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
    // Fetched only once per fragment instance, so later initView calls reuse the same repository.
    if (mUserLocalRepository == null) {
      mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());
    }
    setItemsMiKlic();
    setInfoMiKlik();
    setupToolbarConfig();
  }

  private void setInfoMiKlik() {
    if (((KlicApplication) getActivity().getApplicationContext()).getImageProfile() != null) {
      mPhotoUser.setImageBitmap(
          ((KlicApplication) getActivity().getApplicationContext()).getImageProfile());
    } else {
      mPhotoUser.setImageDrawable(getResources().getDrawable(R.drawable.asset_nophoto));
    }
    // Joins the stored first and last name with a single space.
    mUserName.setText(
        mUserLocalRepository.getUserName() + " " + mUserLocalRepository.getUserLastName());
  }

  private void setItemsMiKlic() {
    // The list is cleared first, so a repeated initView rebuilds the three entries instead of
    // appending duplicates.
    mItemsList.clear();
    mItemsList.add(
        new MiklicModel(getString(R.string.mi_klic_text_perfil), R.drawable.ic_perfil_yellow));
    mItemsList.add(
        new MiklicModel(getString(R.string.mi_klic_text_mi_lista), R.drawable.ic_mi_lista_yellow));
    mItemsList.add(
        new MiklicModel(getString(R.string.mi_klic_text_configuracion),
            R.drawable.ic_settings_yellow));
    // A new adapter is created on each call, over the same list instance, which it is handed
    // directly.
    mAdapter = new MiKlicAdapter(getActivity(), mItemsList, getActivitySupportFragmentManager());
    mRecyclerViewmiKlic.setLayoutManager(
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    mRecyclerViewmiKlic.setAdapter(mAdapter);
  }

  private void setupToolbarConfig() {
    // Sends the title as a ChangeTitleEvent on the default EventBus instead of setting a toolbar
    // directly.
    EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.newInstance(getString(R.string.mi_klic)));
  }
}
