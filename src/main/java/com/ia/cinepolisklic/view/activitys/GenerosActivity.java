/*
 * Hosts GenerosFragment as a single-fragment screen with a back-arrow toolbar titled from a string
 * resource and a menu that carries a cast button. onCreate sets up the toolbar after the base
 * setup, initView records a screen event, and onPause leaves EventBus if registered.
 */
package com.ia.cinepolisklic.view.activitys;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.GenerosFragment;

import org.greenrobot.eventbus.EventBus;

public class GenerosActivity extends SingleFragmentActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;
    private MenuItem mMediaRouteMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it dereferences the toolbar and the bound title view.
        setupToolbarConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded so the unregister call is skipped when nothing registered this activity.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_generos;
    }

    @Override
    protected Fragment createFragment() {
        return new GenerosFragment();
    }

    @Override
    public void initView() {
        super.initView();
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.GENEROS);
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // The back arrow simply defers to onBackPressed, as this screen has no app-link case.
        mToolbar.setNavigationOnClickListener((view) -> onBackPressed());
        setTitleToolbar(R.string.generos_text);
    }

    /**
     * Resolves the resource id to text before setting it, so callers pass an id rather than a
     * string.
     */
    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu_miklic, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
        return true;
    }
}
