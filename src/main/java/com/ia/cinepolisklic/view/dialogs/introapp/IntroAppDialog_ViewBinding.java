/*
 * Looks up the tutorial pager, its circle indicator, the exit area, the user-name text and the
 * greeting text of IntroAppDialog, and stores them in the dialog's fields. unbind nulls all five
 * fields and may be called only once.
 */
package com.ia.cinepolisklic.view.dialogs.introapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import me.relex.circleindicator.CircleIndicator;

/**
 * Binds the tutorial pager, its indicator, the exit button and the greeting.
 */
public class IntroAppDialog_ViewBinding implements Unbinder {
  private IntroAppDialog target;

  @UiThread
  public IntroAppDialog_ViewBinding(IntroAppDialog target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming its field if the view is missing or of another
    // type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.exit = Utils.findRequiredViewAsType(source, R.id.exit, "field 'exit'", LinearLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.textHola = Utils.findRequiredViewAsType(source, R.id.text_hola, "field 'textHola'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroAppDialog target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.exit = null;
    target.userName = null;
    target.textHola = null;
  }
}
