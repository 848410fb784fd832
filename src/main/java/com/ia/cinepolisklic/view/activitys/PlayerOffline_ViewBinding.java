/*
 * Binds PlayerOffline's annotated view fields to views found by ID under a source view and wires
 * the content-controller click to onClickController. The constructors fill the fields, and unbind
 * clears them and detaches the click listener; unbind may run only once per binding.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branovex.android.player.PlayerView;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.ia.cinepolisklic.R;

public class PlayerOffline_ViewBinding implements Unbinder {
    private PlayerOffline target;

    private View view2131296487;

    @UiThread
    public PlayerOffline_ViewBinding(PlayerOffline target) {
        // With no source given, views are looked up under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayerOffline_ViewBinding(final PlayerOffline target, View source) {
        this.target = target;

        View view;
        // Each lookup is "required", so a missing view or a view of the wrong type fails binding
        // at construction time rather than later with a null field.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
        target.controls = Utils.findRequiredViewAsType(source, R.id.player_controls, "field 'controls'", PlayerControllerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", PlayerControllerProgressBar.class);
        target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
        target.quality = Utils.findRequiredViewAsType(source, R.id.quality, "field 'quality'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.content_controller, "method 'onClickController'");
        // The clicked view is kept so unbind can remove its listener.
        view2131296487 = view;
        // The debouncing listener drops rapid repeat clicks before they call onClickController.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickController();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayerOffline target = this.target;
        // A second unbind throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playerView = null;
        target.controls = null;
        target.progressBar = null;
        target.titleLabel = null;
        target.quality = null;

        view2131296487.setOnClickListener(null);
        view2131296487 = null;
    }
}
