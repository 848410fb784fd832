/*
 * Base screen class that inflates a layout chosen by the subclass, binds views with ButterKnife,
 * installs an optional toolbar and then calls initView as the hook for subclasses. If the user is
 * not logged in and the application object has no UDID stored yet, onCreate also starts one UDID
 * request. That request's subscription is kept in subscriptionUDID and released in onDestroy.
 * Error dialogs shown through setDialogMessageError close the whole activity when their button is
 * pressed.
 */
package com.ia.cinepolisklic.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.device.GetUDIDRequest;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.utils.Utils;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Starts as an empty subscription so onDestroy can unsubscribe even when no request was made.
     */
    Subscription subscriptionUDID = Subscriptions.empty();

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before ButterKnife binds to it and before the
        // toolbar is looked up, and initView runs last so subclasses see bound views and the
        // toolbar.
        setContentView(getLayout());
        bindViews();
        setupToolbar();
        initView();
        getUDID();
    }

    public void initView() {

    }

    /**
     * Layouts without a view with the toolbar id leave mToolbar null, so getToolbar returns null
     * for them; the title is blanked so the action bar shows no default label.
     */
    public void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    private void bindViews() {
        ButterKnife.bind(this);
    }

    @Nullable
    public Toolbar getToolbar() {
        return this.mToolbar;
    }

    public FragmentManager getActivitySupportFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * The message is a string resource id; pressing the dialog button finishes this activity, not
     * just the dialog.
     */
    public void setDialogMessageError(int message) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(message);
        errorDialogFragment.setErrorListener(new ErrorDialogFragment.ErrorListener() {
            @Override
            public void onClickButtonError() {
                finish();
            }
        });
        errorDialogFragment.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());

    }

    // Anonymous users need a UDID for Conviva; fall back to a local session id if the request fails.
    private void getUDID(){
        UserLocalRepository mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        if (!mUserLocalRepository.isUserLogged()){
            KlicApplication klicApplication = (KlicApplication) this.getApplication();
            // Once either callback has stored a value on the application object, later activities
            // find it non-empty and skip the request.
            if (TextUtils.isEmpty(klicApplication.getUDIDForConviva())){
                UserRepository mUserRepository = Injection.provideUserRepository();
                GetUDIDRequest getUDIDRequest = new GetUDIDRequest();
                Header header = new Header();
                getUDIDRequest.setHeader(header);
                // Both callbacks write to the application object rather than to this activity, so
                // the stored value outlives this screen.
                subscriptionUDID = mUserRepository.getUDID(getUDIDRequest).subscribe(udid -> klicApplication.setUDIDForConviva(udid.getResponse().getUdid()),
                        throwable -> klicApplication.setUDIDForConviva(Utils.generateSessionId()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops a pending response, so an activity closed before the reply leaves
        // the UDID empty and the next activity asks again.
        if (subscriptionUDID != null){
            subscriptionUDID.unsubscribe();
        }
    }
}
