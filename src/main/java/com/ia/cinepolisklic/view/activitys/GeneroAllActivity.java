/*
 * Shows the catalogue for one genre or one star rating in a fragment, and lets the user re-sort
 * it, switch between grid and list, and open search. onCreate reads either an app link, whose
 * numeric last path segment becomes the reference, or the intent extras. It then places a
 * GeneroFragmentAll built from those values. Each sort menu item rebuilds that fragment with a
 * sort key and a direction flag kept per key, which flips after each use. isOpenApp is set only
 * for app links and sends back navigation to HomeActivity.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.generos.SubMenu;
import com.ia.cinepolisklic.presenters.generos.GeneroActivityContract;
import com.ia.cinepolisklic.presenters.generos.GeneroActivityPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.dialogs.search.SearchMovieDialog;
import com.ia.cinepolisklic.view.fragments.GeneroFragmentAll;
import com.ia.cinepolisklic.view.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the genre contract's View, so the presenter can drive the loading view and genre
 * lookup, and the search dialog's reset listener, so showSearch can be cleared.
 */
public class GeneroAllActivity extends BaseActivity implements SearchMovieDialog.onResetShowListener, GeneroActivityContract.View {

    @BindView(R.id.label_title)
    TextView mLabelTitle;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;

    /**
     * Sort keys handed to GeneroFragmentAll; ADDED is also the order used when the screen starts
     * and when showSendGeneros rebuilds the list.
     */
    private static String ADDED = "Added";
    private static String VIEWS = "Views";
    private static String RATING = "Rating";
    private static String ABC = "ABC";

    private GeneroActivityContract.GeneroListener mListener;

    private MenuItem mMediaRouteMenuItem;

    /**
     * isGrid is the layout mode passed into every new fragment; the four flags below hold the
     * direction value sent next for each sort key, and all start true.
     */
    private boolean isGrid = true;
    private boolean isDescendenteMasVistas = true;
    private boolean isDescendenteOrdenAlfabetico = true;
    private boolean isDescendenteUltimasAnadidas = true;
    private boolean isDescendenteMejorPuntuadas = true;

    /**
     * mReference stays 0 when an app link's last segment is not numeric. When mStars is set it
     * takes over, and the fragment gets reference 0 plus the stars value.
     */
    private int mReference;
    private String mStars;

    private String mNameGenero;
    private ChangeGeneroListener mChangeGeneroListener;

    private boolean showSearch;

    private Toolbar mToolbar;

    private Menu mMenu;

    private String source;
    private boolean hbo;

    /**
     * True only when launched by an ACTION_VIEW intent that carries data; both the toolbar arrow
     * and onBackPressed check it to route to HomeActivity.
     */
    private boolean isOpenApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListener = new GeneroActivityPresenter(this, this, Injection.provideMovieRepository());

        // This runs before the intent is read, so mNameGenero is still null here and the title is
        // set again once the extras are known.
        setupToolbarConfig();

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        // An app link carries no extras, so only the reference is taken. A path ending in /42
        // gives mReference 42; a non-numeric ending leaves it 0, and the name stays null.
        if(Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null){
            isOpenApp = true;
            if (StringUtils.isNumeric(appLinkData.getLastPathSegment())) {
                mReference = Integer.parseInt(appLinkData.getLastPathSegment());
            }
        }else{
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mReference = bundle.getInt("reference");
                mStars = bundle.getString("stars");
                mNameGenero = bundle.getString("name_genero");
                source = bundle.getString("source");
                hbo = bundle.getBoolean("hbo");
            }
        }

        // Stars take precedence over the reference. The first list always uses added order and the
        // current flag, which is not flipped here.
        if (mStars != null) {
            createFrgment(GeneroFragmentAll.newInstance(0, mStars, isGrid, ADDED, isDescendenteUltimasAnadidas, source, hbo));
        } else {
            createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, ADDED, isDescendenteUltimasAnadidas, source, hbo));
        }

        setTitleToolbar(mNameGenero);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check makes this a no-op when nothing registered this activity with EventBus.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // A link-opened screen starts HomeActivity and finishes instead of only stepping back.
        mToolbar.setNavigationOnClickListener((view) ->
         {
            if (isOpenApp) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                onBackPressed();
            }
        });

        setTitleToolbar(mNameGenero);
    }

    @Override
    public void initView() {
        super.initView();
        KlicApplication.TYPE_ID = KlicApplication.LISTA_POR_GENERO;
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.PELICULAS_POR_GENERO);
        // The loading view starts hidden; showProgressIndicator toggles it later.
        mLoading.setVisibility(View.GONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_genero_all;
    }

    private void setTitleToolbar(String title) {
        mLabelTitle.setText(title);
    }

    private void createFrgment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // replace discards whatever fragment is already in the container, so each sort change
        // swaps the list rather than stacking a new one on top.
        fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_genero, menu);
        mMenu = menu;
        // Star-based lists hide the filter and grid/list items, and HBO lists hide the rating
        // sort.
        if (mStars != null) {
            mMenu.findItem(R.id.action_filter).setVisible(false);
            mMenu.findItem(R.id.action_list).setVisible(false);
        }

        if (hbo) {
            mMenu.findItem(R.id.action_mejor_puntuadas).setVisible(false);
        }

        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_busqueda:
                // showSearch stops a second dialog from opening while one is showing; onReset
                // clears it.
                if (!showSearch) {
                    showSearch = true;
                    SearchMovieDialog searchMovieDialog = SearchMovieDialog.newInstance();
                    searchMovieDialog.setListener(this);
                    searchMovieDialog.show(getSupportFragmentManager(), ErrorDialogFragment.class.getName());
                }

                break;
            case R.id.action_list:
                // The icon shown is the mode a further tap switches to: leaving grid sets the grid
                // icon. It changes the item at menu index 2. The fragment learns of the toggle
                // only through mChangeGeneroListener, which must have been set with
                // setChangeGeneroListener.
                if (isGrid) {
                    isGrid = false;
                    mMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_tool_grid));

                } else {
                    isGrid = true;
                    mMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_view_list));
                }
                mChangeGeneroListener.onGridList();
                break;

            case R.id.action_mas_vistas:
                // The fragment gets the flag's current value and the flag then flips, so taps
                // alternate: the first tap sends true, the second false, the third true. Each sort
                // key keeps its own flag.
                createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, VIEWS, isDescendenteMasVistas, source,hbo));
                isDescendenteMasVistas = resetFlag(isDescendenteMasVistas);
                break;

            case R.id.action_mejor_puntuadas:
                createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, RATING, isDescendenteMejorPuntuadas, source, hbo));
                isDescendenteMejorPuntuadas = resetFlag(isDescendenteMejorPuntuadas);
                break;

            case R.id.action_orden_alfabetico:
                createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, ABC, isDescendenteOrdenAlfabetico, source, hbo));
                isDescendenteOrdenAlfabetico = resetFlag(isDescendenteOrdenAlfabetico);
                break;

            case R.id.action_ultimas_anadidas:
                createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, ADDED, isDescendenteUltimasAnadidas, source, hbo));
                isDescendenteUltimasAnadidas = resetFlag(isDescendenteUltimasAnadidas);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the negation: true gives false, false gives true.
     */
    private boolean resetFlag(boolean flag) {
        return !flag ? true : false;
    }

    public void setChangeGeneroListener(ChangeGeneroListener changeGeneroListener) {
        this.mChangeGeneroListener = changeGeneroListener;
    }

    @Override
    public void onReset() {
        // Called back by the search dialog, so the search item can open it again.
        showSearch = false;
    }

    public interface ChangeGeneroListener {
        void onGridList();
    }

    @Override
    public void showProgressIndicator(Boolean state) {
        if (state) {
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessageError(String errorString) {
    }

    @Override
    public void showSendGeneros(List<SubMenu> generos) {
        // Each entry whose slug equals mNameGenero updates the reference and title and rebuilds
        // the list in added order. Several matches would rebuild it once per match.
        for (SubMenu item : generos) {
            if (mNameGenero.equals(item.getSlug())) {
                mReference = item.getReference();
                setTitleToolbar(item.getName());

                if (mStars != null) {
                    createFrgment(GeneroFragmentAll.newInstance(0, mStars, isGrid, ADDED, isDescendenteUltimasAnadidas, source, hbo));
                } else {
                    createFrgment(GeneroFragmentAll.newInstance(mReference, null, isGrid, ADDED, isDescendenteUltimasAnadidas, source, hbo));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a link-opened screen brings HomeActivity forward.
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of creating another.
        super.onBackPressed();
        if (isOpenApp) {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }
}
