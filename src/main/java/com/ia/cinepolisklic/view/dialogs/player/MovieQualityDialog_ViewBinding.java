/*
 * Connects MovieQualityDialog's annotated fields and click methods to the views of its inflated
 * layout, and undoes that in unbind. The constructor looks up the quality text and both buttons,
 * and binding fails if any of them is missing or has the wrong type. Each button's click goes
 * through a DebouncingOnClickListener that calls the dialog's matching handler. unbind clears the
 * fields and the listeners, and it may run only once.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class MovieQualityDialog_ViewBinding implements Unbinder {
    private MovieQualityDialog target;

    /**
     * The SD button, kept so unbind can remove its listener.
     */
    private View view2131296386;
    /**
     * The HD button, kept for the same reason.
     */
    private View view2131296385;

    @UiThread
    public MovieQualityDialog_ViewBinding(MovieQualityDialog target, View source) {
        this.target = target;

        target.textQuality = Utils.findRequiredViewAsType(source, R.id.text_quality, "field 'textQuality'", TextView.class);
        // One lookup serves both the sd field and the click listener, and its error text names
        // both uses.
        View view = Utils.findRequiredView(source, R.id.btn_ver_sd, "field 'sd' and method 'onClickVerSd'");
        target.sd = Utils.castView(view, R.id.btn_ver_sd, "field 'sd'", Button.class);
        view2131296386 = view;
        // Debouncing filters rapid repeat taps, so a double tap does not dismiss twice or report
        // the choice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickVerSd();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ver_hd, "field 'hd' and method 'onClickVerHd'");
        target.hd = Utils.castView(view, R.id.btn_ver_hd, "field 'hd'", Button.class);
        view2131296385 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickVerHd();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MovieQualityDialog target = this.target;
        // target is cleared before the fields, so a second unbind throws here instead of touching
        // nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textQuality = null;
        target.sd = null;
        target.hd = null;

        view2131296386.setOnClickListener(null);
        view2131296386 = null;
        view2131296385.setOnClickListener(null);
        view2131296385 = null;
    }
}
