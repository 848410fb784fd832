/*
 * Hosts a RegistroFragment in a single-fragment activity, sets a back icon and the registration
 * title on the toolbar, and logs a screen event when the view is initialized. Activity results are
 * passed to a listener set through setListener, with no handling here.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.RegistroFragment;

public class RegistroActivity extends SingleFragmentActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;
    private OnActivityResultListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarConfig();
    }

    @Override
    public void initView() {
        super.initView();
        // Reports the registration screen to analytics each time initView runs.
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.REGISTRO);
    }

    @Override
    protected Fragment createFragment() {
        return new RegistroFragment();
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // The navigation icon calls onBackPressed, replacing the default up behaviour turned off
        // just above.
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());
        setTitleToolbar(R.string.registro_text_registro);
    }

    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_registro;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the listener, and super.onActivityResult is not called; the listener
        // is used without a null check, so setListener must run before any result arrives.
        mListener.onActivityResultCall(requestCode, resultCode, data);
    }

    public void setListener(OnActivityResultListener listener) {
        this.mListener = listener;
    }

    /**
     * Lets a caller, such as the hosted fragment, receive results delivered to this activity.
     */
    public interface OnActivityResultListener {
        void onActivityResultCall(int requestCode, int resultCode, Intent data);
    }
}
