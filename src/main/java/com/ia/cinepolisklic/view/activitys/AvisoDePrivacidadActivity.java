/*
 * Shows the privacy notice page in a WebView. A loading panel covers it until a page finishes, the
 * toolbar title follows the page being opened, and back steps through the WebView history before
 * closing the screen. initView clears cache and history, enables JavaScript, starts the load and
 * then installs a WebViewClient. Its onPageFinished runs a script that removes the page's first
 * header and second footer, then hides the loading panel. onDestroy blanks the WebView and then
 * destroys it.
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

public class AvisoDePrivacidadActivity extends BaseActivity {

    /**
     * This id comes from the com.cinepolis.klic R class rather than the app's own, and it must
     * exist in the inflated layout.
     */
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
        // The WebView stays hidden behind the loading panel until onPageFinished swaps them.
        setLoading(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The address is passed through ApiClient.stubUrl before loading.
        mWebView.loadUrl(ApiClient.stubUrl("https://www.streaming.example/aviso-de-privacidad"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Strip the site's header and footer from the loaded page
                mWebView.loadUrl("javascript:(function() { var head = document.getElementsByTagName('header')[0];"
                        + "var footer = document.getElementsByTagName('footer')[1];"
                        + "head.parentNode.removeChild(head);"
                        + "footer.parentNode.removeChild(footer);"
                        + "})()");

                // The panel is shown only once, in initView, so pages reached later by links
                // replace the content without it.
                setLoading(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is checked by substring in this order. A URL containing "ayuda" only
                // gets the information title, and a URL matching none keeps the current title.
                if (url.contains("terminos-de-uso")) {
                    setTitleToolbar(R.string.terminos_de_uso);
                } else if (url.contains("aviso-de-privacidad") || url.contains("aviso_de_privacidad")) {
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
        // Below API 18 clearView empties the page. From 18 on, loading about:blank does it, before
        // destroy frees the WebView.
        if (Build.VERSION.SDK_INT < 18) {
            mWebView.clearView();
        } else {
            mWebView.loadUrl("about:blank");
        }
        mWebView.destroy();
    }

    @Override
    protected int getLayout() {
        // This screen inflates the terms-of-use layout, so that layout must hold the loading,
        // webview and label_title ids.
        return R.layout.activity_terminos_de_uso;
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        // The default up arrow is hidden and replaced by the toolbar's own icon, which routes to
        // onBackPressed and so to the WebView history.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        setTitleToolbar(R.string.aviso_de_privacidad);
    }

    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first, and the activity finishes only when there is
        // nowhere to go back.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Exactly one of the WebView and the loading panel is visible after each call.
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
