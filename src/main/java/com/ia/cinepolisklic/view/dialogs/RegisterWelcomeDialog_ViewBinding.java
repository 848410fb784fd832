/*
 * Connects RegisterWelcomeDialog's annotated text view field to the inflated layout and clears it
 * again on unbind. The constructor looks the view up by id and fails if it is missing or is not a
 * TextView. unbind may run once per binding; a second call throws because the target is already
 * cleared.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class RegisterWelcomeDialog_ViewBinding implements Unbinder {
    private RegisterWelcomeDialog target;

    @UiThread
    public RegisterWelcomeDialog_ViewBinding(RegisterWelcomeDialog target, View source) {
        this.target = target;

        target.mTextUserRegister = Utils.findRequiredViewAsType(source, R.id.text_user_register, "field 'mTextUserRegister'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterWelcomeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextUserRegister = null;
    }
}
