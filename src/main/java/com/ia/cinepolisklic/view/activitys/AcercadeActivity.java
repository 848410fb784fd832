/*
 * Builds the about screen. It has a toolbar with a back arrow, three buttons that open the terms,
 * privacy and help screens, five logos that open external pages in whichever app handles the link,
 * and a label with the installed version. The ButterKnife-bound fields are used right after
 * super.onCreate, so binding must already be done by then. initView, a BaseActivity override,
 * wires the click listeners and logs the screen to Firebase Analytics.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.BaseActivity;

public class AcercadeActivity extends BaseActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;
    @BindView(R.id.btn_terminos)
    Button btnTerminos;
    @BindView(R.id.btn_aviso)
    Button btnAviso;
    @BindView(R.id.btn_ayuda)
    Button btnAyuda;
    @BindView(R.id.iv_logo_ia)
    ImageView ivLogoIa;
    @BindView(R.id.iv_logo_youtube)
    ImageView ivLogoYoutube;
    @BindView(R.id.iv_logo_facebook)
    ImageView ivLogoFacebook;
    @BindView(R.id.iv_logo_twitter)
    ImageView ivLogoTwitter;
    @BindView(R.id.iv_logo_cinepolis)
    ImageView ivLogoCinepolis;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Holds only the last link tapped. Each logo listener overwrites it just before opening it.
     */
    private String url;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarConfig();

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        // The label is the localized prefix, one space, then versionName, e.g. prefix "Versión"
        // and version "1.0" give "Versión 1.0".
        tvVersion.setText(getString(R.string.tv_version) + " " + version);
    }

    @Override
    public void initView() {
        super.initView();
        initButtons();
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.INFORMACION_APLICACION);
    }

    private void setupToolbarConfig() {
        mToolbar = getToolbar();
        // The default up arrow is hidden. The toolbar's own navigation icon replaces it and routes
        // to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        // This writes into mLabelTitle, so it only works once the bound views are set.
        setTitleToolbar(R.string.acerca_de);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_acercade;
    }

    /**
     * The title goes into the custom label, not the action bar's own title.
     */
    public void setTitleToolbar(int title) {
        mLabelTitle.setText(getString(title));
    }

    /**
     * The three buttons open in-app screens and the five logos open external URLs through sendUrl.
     */
    private void initButtons() {
        btnTerminos.setOnClickListener(view -> {
            Intent i = new Intent(this, TerminosDeUsoActivity.class);
            startActivity(i);
        });
        btnAviso.setOnClickListener(view -> {
            Intent i = new Intent(this, AvisoDePrivacidadActivity.class);
            startActivity(i);
        });
        btnAyuda.setOnClickListener(view -> {
            Intent i = new Intent(this, AyudaActivity.class);
            startActivity(i);
        });

        ivLogoIa.setOnClickListener(view -> {
            url = "http://www.studio.example";
            sendUrl(url);
        });

        ivLogoYoutube.setOnClickListener(view -> {
            url = "https://www.youtube.com/channel/UCexamplechannel0000000";
            sendUrl(url);
        });

        ivLogoFacebook.setOnClickListener(view -> {
            url = "https://www.facebook.com/example.page";
            sendUrl(url);
        });

        ivLogoTwitter.setOnClickListener(view -> {
            url = "https://twitter.com/examplepage";
            sendUrl(url);
        });

        ivLogoCinepolis.setOnClickListener(view -> {
            url = "http://www.cinema.example/";
            sendUrl(url);
        });

    }

    /**
     * ACTION_VIEW with a parsed URI lets the system pick the app that handles the link.
     * startActivity throws ActivityNotFoundException if no app can.
     */
    public void sendUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(i);

    }

}
