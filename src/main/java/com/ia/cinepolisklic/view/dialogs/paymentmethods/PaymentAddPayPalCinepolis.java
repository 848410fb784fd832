/*
 * Screen that registers a payment account through a web page. initView creates the presenter and
 * calls sigInPayPal, and the presenter answers with showSuccessPayment(url, token), which stores
 * the token and loads the page. The web client watches every page start: an address built from the
 * token passes the token to the presenter through getPayerListener, and a cancel address built the
 * same way closes the screen. The presenter reports the final result through showSuccess or
 * showError. Its loading indicator switches between the WebView and the loading panel.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentAddPayPalContract;
import com.ia.cinepolisklic.presenters.paymentmethods.PaymentAddPayPalPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;

public class PaymentAddPayPalCinepolis extends BaseActivity implements PaymentAddPayPalContract.View {

    //Views
    @BindView(R.id.webview)
    WebView mWebViewPayPal;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.label_title)
    TextView mLabelTitle;
    @BindView(R.id.content)
    CoordinatorLayout content;

    //Params
    PaymentAddPayPalContract.PaymentAddPayPalListener mPaymentAddPayPalListener;
    /**
     * Set in showSuccessPayment. Both address checks in onPageStarted are built from it, so they
     * only match once a page has been loaded with a token.
     */
    private String mToken;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbarConfig();
    }

    @Override
    public void initView() {
        super.initView();

        mPaymentAddPayPalListener = new PaymentAddPayPalPresenter(this, this,
                Injection.providePaymentMethodRepository());

        // Starts the request for the page address and token, and the presenter answers through
        // showSuccessPayment or showError.
        mPaymentAddPayPalListener.sigInPayPal();

        FirebaseAnalyticsKlic.newInstance(this).screenEvent(
                ConstantsFirebaseAnalytics.Screens.METODO_PAYPAL);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_payment_add_paypal_cinepolis;
    }

    /**
     * Metodo para setear
     * configuracion de toobar
     * setTitle y eventos.
     */
    protected void setupToolbarConfig() {

        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // The back arrow goes through onBackPressed, so it steps back in the web history before
        // closing the screen.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

        setTitleToolbar(R.string.paypal);
    }

    /**
     * Metodo para
     * setear title
     * del toolbar.
     *
     * @param titleActivity
     */
    private void setTitleToolbar(@StringRes int titleActivity) {
        mLabelTitle.setText(getString(titleActivity));
    }

    /**
     * Metodo para mostrar
     * el progreso de carga.
     *
     * @param isLoading
     */
    private void setProgressState(Boolean isLoading) {

        // The WebView and the loading panel swap visibility, so exactly one of them is shown.
        if (isLoading) {
            mWebViewPayPal.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mWebViewPayPal.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Metodo para cargar
     * la pagina de alta
     * de payPal.
     *
     * @param url
     * @param token
     */
    @Override
    public void showSuccessPayment(String url, String token) {

        mToken = token;

        mWebViewPayPal.setWebChromeClient(new WebChromeClient());
        // Cache and history are cleared before loading, so each registration starts fresh and back
        // navigation cannot reach pages from an earlier session.
        mWebViewPayPal.clearCache(true);
        mWebViewPayPal.clearHistory();
        mWebViewPayPal.getSettings().setJavaScriptEnabled(true);
        mWebViewPayPal.getSettings().setUseWideViewPort(true);
        mWebViewPayPal.requestFocus(View.FOCUS_DOWN);
        mWebViewPayPal.getSettings().setUseWideViewPort(true);
        // Wide viewport together with overview mode makes the page fit the screen width.
        mWebViewPayPal.getSettings().setLoadWithOverviewMode(true);
        mWebViewPayPal.loadUrl(url);
        mWebViewPayPal.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // Hides the loading panel after any page finishes, including pages reached by
                // links.
                setProgressState(false);

            }

            //For modern android
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The address is compared with the base address followed by the token string
                // resource formatted with mToken. On a match, loading stops and the presenter
                // receives the token to complete the registration.
                if (url.equals("https://www.movie-store.example/"+getString(R.string.payment_method_token, mToken))) {
                    mWebViewPayPal.stopLoading();

                    mPaymentAddPayPalListener.getPayerListener(mToken);
                }
                // The cancel address closes the screen without telling the presenter.
                if (url.equals("https://www.movie-store.example/cancel"+getString(R.string.payment_method_token, mToken))) {
                    mWebViewPayPal.stopLoading();
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // After a load error the loading panel is hidden, so the WebView with its error
                // page is shown.
                setProgressState(false);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }
        });
    }

    /**
     * Metodo para
     * mostrar el progreso
     * de carga.
     *
     * @param showProgress
     */
    @Override
    public void showProgressIndicator(Boolean showProgress) {
        setProgressState(showProgress);
    }

    /**
     * Metodo para mostrar
     * exito de alta PayPal.
     */
    @Override
    public void showSuccess() {
        ((KlicApplication) getApplicationContext()).setFlagGetPayments(true);
        ((KlicApplication) getApplicationContext()).setAddPaypalMiKlic(true);

        // The application flags are set before the success dialog opens, and the dialog receives
        // two empty strings and a type label.
        PaymentMethodSuccessDialog paymentMethodSuccessDialog = PaymentMethodSuccessDialog.newInstance(
                "", "", "PAYPAL");
        paymentMethodSuccessDialog.show(getActivitySupportFragmentManager(), PaymentMethodSuccessDialog.class.getName());
    }

    /**
     * Metodo para mostrar error
     * de inicio de PayPal.
     *
     * @param errorStringResId
     */
    @Override
    public void showError(String errorStringResId) {
        // The screen closes when the snackbar is dismissed, whether it timed out or was dismissed
        // another way.
        Snackbar.make(content, errorStringResId, Snackbar.LENGTH_LONG).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Before API 18 the page is cleared with clearView, and on later versions a blank page is
        // loaded; in both cases destroy then releases the WebView.
        if (Build.VERSION.SDK_INT < 18) {
            mWebViewPayPal.clearView();
        } else {
            mWebViewPayPal.loadUrl("about:blank");
        }
        mWebViewPayPal.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only from the first
        // page.
        if (mWebViewPayPal.canGoBack()) {
            mWebViewPayPal.goBack();
        } else {
            finish();
        }
    }
}
