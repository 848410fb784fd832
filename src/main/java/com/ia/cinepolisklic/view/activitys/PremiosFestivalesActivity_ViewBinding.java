/*
 * Looks up the title, tab strip, pager and loading view of PremiosFestivalesActivity in the given
 * source view and stores them in its fields. unbind nulls all four fields and can run only once.
 * Any view that is missing or of the wrong type fails the bind with an exception naming its field.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomTabLayout;

/**
 * Binds the toolbar title, the tabs, their pager and the loading view.
 */
public class PremiosFestivalesActivity_ViewBinding implements Unbinder {
  private PremiosFestivalesActivity target;

  @UiThread
  public PremiosFestivalesActivity_ViewBinding(PremiosFestivalesActivity target, View source) {
    this.target = target;

    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", CustomTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    // The loading id comes from the com.cinepolis.klic resource class, not from this package's R.
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiosFestivalesActivity target = this.target;
    // A repeated unbind throws instead of clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity holding none of these views after unbind.
    target.mLabelTitle = null;
    target.mTabs = null;
    target.mViewPager = null;
    target.mLoading = null;
  }
}
