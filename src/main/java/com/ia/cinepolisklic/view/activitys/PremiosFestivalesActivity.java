/*
 * Shows awards and festivals as tabbed pages. onCreate sets the back arrow and the title, creates
 * the genre presenter and asks it for the menu entries. Results come back through the contract's
 * view methods: showSendGeneros builds one pager page and tab per entry, while the others toggle
 * the loading view or show an error. The presenter is released in onDestroy.
 */
package com.ia.cinepolisklic.view.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.generos.SubMenu;
import com.ia.cinepolisklic.presenters.generos.GeneroActivityContract;
import com.ia.cinepolisklic.presenters.generos.GeneroActivityPresenter;
import com.ia.cinepolisklic.view.adapters.HomePagerAdapter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Premios y festivales: one tab for each entry of the catalogue menu, listing its titles.
 */
public class PremiosFestivalesActivity extends BaseActivity implements GeneroActivityContract.View {

    @BindView(R.id.label_title)
    TextView mLabelTitle;
    @BindView(R.id.tabs)
    CustomTabLayout mTabs;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;

    /**
     * Created in onCreate and used again in onDestroy, so onDestroy depends on onCreate having
     * reached this assignment.
     */
    private GeneroActivityContract.GeneroListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setNavigationIcon(R.drawable.ic_back_yellow);
        getToolbar().setNavigationOnClickListener(view -> onBackPressed());
        mLabelTitle.setText(R.string.premios_y_festivales);
        mListener = new GeneroActivityPresenter(this, this, Injection.provideMovieRepository());
        mListener.getGeneros();
    }

    @Override
    public void initView() {
        super.initView();
        // Logs the screen to analytics with the awards-and-festivals screen constant each time
        // initView runs.
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.PREMIOS_FESTIVALES);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListener.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_premios_festivales;
    }

    @Override
    public void showSendGeneros(List<SubMenu> generos) {
        // references and titles are filled in the same loop, so index i of each describes the same
        // tab. For entries A (reference 5) and B (reference 9), the pager gets [5, 9] and [A, B].
        // An empty list gives a pager with no pages.
        List<Integer> references = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (SubMenu item : generos) {
            references.add(item.getReference());
            titles.add(item.getName());
        }
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), references, titles));
        // setupWithViewPager reads its tabs from the pager's adapter, so it has to follow
        // setAdapter.
        mTabs.setupWithViewPager(mViewPager);
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        // true shows the loading view; false sets it to GONE, which removes it from the layout
        // rather than only hiding it.
        mLoading.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessageError(String errorString) {
        // The pager serves only as the anchor view for the snackbar.
        Utils.showSnackbar(mViewPager, errorString).show();
    }
}
