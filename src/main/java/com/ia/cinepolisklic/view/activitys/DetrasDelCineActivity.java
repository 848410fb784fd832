/*
 * Shows a web page in a WebView under a custom toolbar and sets the toolbar title from the URL
 * each time a page starts loading. Links whose URL contains "pelicula" stop the web load and open
 * DetailMovieActivity instead, passing the trailing part of the link as the "reference" extra.
 * Back presses and the toolbar's navigation icon step back through the WebView history before
 * finishing the activity. onDestroy blanks the WebView and then destroys it.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.view.base.BaseActivity;

public class DetrasDelCineActivity extends BaseActivity {

    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarConfig();
    }

    @Override
    public void initView() {
        super.initView();
        // Shows the WebView and hides the loading view.
        setLoading(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Clearing the cache and history before loading means each visit fetches fresh content and
        // back navigation cannot go past this first page.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The editorial address passes through ApiClient.stubUrl, and its result is what gets
        // loaded.
        mWebView.loadUrl(ApiClient.stubUrl("https://www.cinepolisklic.com/editorial"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Runs after every finished page, including pages reached by following links inside
            // the WebView.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Removes the second footer of the loaded page
                mWebView.loadUrl("javascript:(function() { " +
                        "var footer = document.getElementsByTagName('footer')[1];" +
                        "footer.parentNode.removeChild(footer);" +
                        "})()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The checks are ordered and the first match wins, so a URL that contains both
                // "terminos-de-uso" and "ayuda" gets the terms title. A URL that matches none
                // keeps whatever title was shown before.
                if(url.contains("terminos-de-uso")){
                    setTitleToolbar(R.string.terminos_de_uso);
                }else if(url.contains("aviso_de_privacidad") || url.contains("aviso-de-privacidad")) {
                    setTitleToolbar(R.string.aviso_de_privacidad);
                }else if(url.contains("ayuda")) {
                    setTitleToolbar(R.string.informacion);
                }

                // Movie links open in the native detail screen
                if(url.contains("pelicula")){
                    mWebView.stopLoading();
                    Intent intent = new Intent(DetrasDelCineActivity.this, DetailMovieActivity.class);
                    intent.putExtra("reference", url.replace("http://www.cinepolisklic.com/pelicula/", "").replace("https://www.cinepolisklic.com/pelicula/", ""));
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Below API 18 the view is cleared with clearView, and on later versions it loads a blank
        // page instead; in both cases destroy is called last.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.clearView();
        } else {
            mWebView.loadUrl("about:blank");
        }
        mWebView.destroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ayuda;
    }

    /**
     * Called from onCreate after the base class setup, which must already have provided the
     * toolbar and support action bar, or these calls throw.
     */
    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        mToolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        setTitleToolbar(R.string.detras_cine);
    }

    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's page history before finishing the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * True shows only the loading view and false shows only the WebView.
     */
    private void setLoading(boolean state) {
        if (state) {
            mWebView.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }

    }
}
