/*
 * Shows a pulsing logo and, 3000 ms after each onStart, checks the network. When online, it
 * fetches the client IP, saves it, then asks the user repository whether this app version is
 * current. When offline, when the version is current, or when the version check fails, it hands
 * control to the presenter through loadingListener. When an update is available, it shows the
 * update panel instead, hiding the skip button if the update is strict. onStop cancels the timer
 * and both subscriptions, and the next onStart starts the whole sequence again.
 */
package com.ia.cinepolisklic.view.activitys;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.VersionUpdateRequest;
import com.ia.cinepolisklic.presenters.splash.SplashContract;
import com.ia.cinepolisklic.presenters.splash.SplashPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public class SplashActivity extends BaseActivity implements SplashContract.View {

    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.logo)
    ImageView logo;
    @BindView(R.id.btn_saltar)
    Button btnSaltar;
    @BindView(R.id.content_update)
    LinearLayout contentUpdate;

    /**
     * Both subscriptions start empty so onStop can unsubscribe them even when no request has been
     * made.
     */
    Subscription subscription = Subscriptions.empty();
    private Subscription ipSubscription = Subscriptions.empty();
    private Timer timer;
    private UserLocalRepository mUserLocalRepository;
    private NotificationManager notificationManager;
    SplashContract.SplashListener listener;

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every path off the splash screen goes through this presenter's loadingListener; its
        // showLoginActivity and showHomeActivity callbacks land back here.
        listener = new SplashPresenter(this, this);
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears any notifications this app has showing when the splash opens.
            notificationManager.cancelAll();
        }

    }

    @Override
    public void initView() {
        super.initView();
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.SPLASH);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new timer is created on every start, because onStop cancels the previous one.
        startTimer();
    }

    @Override
    protected void onStop() {
        if (timer != null) {
            timer.cancel();
        }
        ipSubscription.unsubscribe();
        subscription.unsubscribe();
        super.onStop();
    }

    private void startTimer() {
        showLoading();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the network check and what
                // follows are posted to the UI thread.
                runOnUiThread(() -> {
                    if (Utils.isNetworkAvailableCompat(SplashActivity.this)) {
                        getClientIP();
                    } else {
                        listener.loadingListener();
                    }
                });
            }

        };
        // Runs once, 3000 ms after scheduling, not repeatedly.
        timer.schedule(task, 3000);
    }

    public void showLoading() {
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        logo.startAnimation(logoAnimation);
    }

    @Override
    public void showLoginActivity() {
        Intent nextIntent = new Intent(this, WelcomeActivity.class);
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void showHomeActivity() {
        // Offline users go to DescargaActivity instead of home; finish keeps the splash screen out
        // of the back stack.
        if (Utils.isNetworkAvailableCompat(SplashActivity.this)) {
            Intent nextIntent = new Intent(this, HomeActivity.class);
            startActivity(nextIntent);
        } else {
            startActivity(new Intent(this, DescargaActivity.class));
        }
        finish();
    }

    @OnClick(R.id.btn_saltar)
    public void onClickSaltar() {
        listener.loadingListener();
    }

    @OnClick(R.id.btn_calificanos)
    public void onClickCalificanos(View view) {
        rateApp();
    }

    public void rateApp() {
        try {
            // Tries the store app's market URI first; if no activity handles it, the web page for
            // the same package is opened instead.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            viewInBrowser("https://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    public void viewInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starts only if some activity can handle the URL, so a missing browser does nothing
        // rather than throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void versionUpdate() {

        UserRepository userRepository = Injection.provideUserRepository();
        subscription = userRepository.isVersionUpdate(getVersionUpdateRequest())
                .subscribe(versionUpdateResponse -> {
                    // A current version continues through loadingListener; otherwise the update
                    // panel is shown and a strict update hides the skip button.
                    if (versionUpdateResponse.getResponse().isUpdated()) {
                        listener.loadingListener();
                    } else {
                        contentUpdate.setVisibility(View.VISIBLE);
                        btnSaltar.setVisibility(versionUpdateResponse.getResponse().isStrict() ? View.GONE : View.VISIBLE);
                    }
                }, throwable -> listener.loadingListener());
    }

    private VersionUpdateRequest getVersionUpdateRequest() {
        VersionUpdateRequest request = new VersionUpdateRequest();
        Header header = new Header();
        // The request carries a default Header and fixed platform and version params.
        request.setHeader(header);
        VersionUpdateRequest.Params params = new VersionUpdateRequest.Params();
        params.setPlatform("ANDROID");
        params.setVersion(67);
        request.setParams(params);
        return request;
    }

    final void getClientIP() {
        UserRepository userRepository = Injection.provideUserRepository();
        // The IP is saved before the version check starts; if the IP request fails, the version
        // check still runs, and then a toast shows either the network exception's message or the
        // generic error formatted with code Error152.
        ipSubscription = userRepository.getClientIP().subscribe(ip -> {

            mUserLocalRepository.saveIP(ip);
            versionUpdate();

        }, throwable -> {
            versionUpdate();

            if (throwable instanceof CinepolisNetworkException) {
                Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(this, CodeErros.Code.Error152.getFormatStr(this.getString(R.string.error_generic)), Toast.LENGTH_LONG).show();
            }
        });

    }
}
