/*
 * Sets up the toolbar once the base onCreate has run, builds the login fragment from the launching
 * intent, and routes each activity result to one listener that another object registers through
 * setListener. The listener has to be in place before any result comes back.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.LoginFragment;

/**
 * Hosts LoginFragment under a toolbar and passes activity results to a listener. Opened from a
 * movie with not_user_logged and media_id, the login returns to that movie.
 */
public class LoginActivity extends SingleFragmentActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private OnActivityResultListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate, because setupToolbarConfig reads the toolbar and the bound
        // title view.
        setupToolbarConfig();
    }

    @Override
    protected Fragment createFragment() {
        // An intent without these extras gives false and null. DetailFragment opens login that way
        // from its rating, play and buy actions.
        return LoginFragment.newInstance(getIntent().getBooleanExtra("not_user_logged", false),
                getIntent().getStringExtra("media_id"));
    }

    protected void setupToolbarConfig() {
        Toolbar toolbar = getToolbar();
        // The built-in up arrow is turned off and the toolbar's own navigation icon is used
        // instead; clicking it goes through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        mLabelTitle.setText(getString(R.string.iniciar_sesion));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the listener and super is not called. setListener must have run
        // before any result arrives.
        mListener.onActivityResultCall(requestCode, resultCode, data);
    }

    public void setListener(OnActivityResultListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback that receives every result delivered to this activity.
     */
    public interface OnActivityResultListener {
        void onActivityResultCall(int requestCode, int resultCode, Intent data);
    }
}
