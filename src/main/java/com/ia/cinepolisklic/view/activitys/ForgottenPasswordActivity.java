/*
 * Hosts a RecuperarContrasenaFragment inside a SingleFragmentActivity and sets up a toolbar whose
 * yellow back icon calls onBackPressed. The title label ends up empty, because setTitleToolbar
 * writes an empty string whatever resource id it receives.
 */
package com.ia.cinepolisklic.view.activitys;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.RecuperarContrasenaFragment;

public class ForgottenPasswordActivity extends SingleFragmentActivity {

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarConfig();
    }

    @Override
    protected Fragment createFragment() {
        return new RecuperarContrasenaFragment();
    }

    /**
     * Runs in onCreate after the base setup, which must already have created the toolbar and
     * support action bar.
     */
    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        mToolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        setTitleToolbar(R.string.mi_klic_text_title);
    }

    /**
     * The title argument is not read; the label is always set to an empty string.
     */
    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText("");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_forgotten_password;
    }

}
