/*
 * Shows a web page in a WebView, with a loading panel until the page finishes, and retitles the
 * toolbar from the URL of each page that starts loading. initView sets up the WebView and starts
 * the load. It also installs a client whose onPageFinished runs a script on the page and then
 * reveals it. onBackPressed walks the WebView history before closing the activity, and onDestroy
 * blanks and destroys the WebView.
 */
package com.ia.cinepolisklic.view.activitys;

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

public class TerminosDeUsoActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar starts with the terms title; onPageStarted may replace it once pages load.
        setupToolbarConfig();
    }

    @Override
    public void initView() {
        super.initView();

        // The loading panel stays up until onPageFinished calls setLoading(false).
        setLoading(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Clearing the cache and history means each opening fetches the page fresh and starts with
        // an empty back stack, so the first back press on that page closes the activity.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.loadUrl(ApiClient.stubUrl("https://www.movies-site.example/terminos-de-uso"));

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Strip the site's header and footer from the loaded page
                mWebView.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0]"
                        + ";var footer = document.getElementsByTagName('footer')[1];head.parentNode.removeChild(head);"
                        + "footer.parentNode.removeChild(footer);})()");
                setLoading(false);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // The checks run in this order and the first match wins; a URL that matches none
                // of the substrings keeps whatever title the last matching page set.
                if (url.contains("terminos-de-uso")) {
                    setTitleToolbar(R.string.terminos_de_uso);
                } else if (url.contains("aviso_de_privacidad") || url.contains("aviso-de-privacidad")) {
                    setTitleToolbar(R.string.aviso_de_privacidad);
                } else if (url.contains("ayuda")) {
                    setTitleToolbar(R.string.informacion);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearView is used below API 18; from 18 on, loading about:blank empties the page before
        // destroy releases the WebView.
        if (Build.VERSION.SDK_INT < 18) {
            mWebView.clearView();
        } else {
            mWebView.loadUrl("about:blank");
        }
        mWebView.destroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_terminos_de_uso;
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // The navigation icon goes through onBackPressed, so it steps back through the page
        // history just like the back key.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        setTitleToolbar(R.string.terminos_de_uso);
    }

    private void setTitleToolbar(@StringRes final int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while the WebView has history; only on its first page does back
        // finish the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    private void setLoading(final boolean state) {
        // The two views are shown one at a time: true shows only the loading panel, false only the
        // WebView.
        if (state) {
            mWebView.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }
}
