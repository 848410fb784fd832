/*
 * Connects NextEpisodeDialog's thirteen annotated view fields to the views of its inflated layout
 * and wires its three click handlers: buy, pay with points and play. Every lookup is required, so
 * a missing id or a wrong view type stops binding with an error that names the field. The buy and
 * points listeners pass the clicked view to their handlers, and play calls onPlay with no
 * argument. unbind first checks that bindings are still present, then nulls every field and
 * detaches the three listeners.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class NextEpisodeDialog_ViewBinding implements Unbinder {
    private NextEpisodeDialog target;

    /**
     * These keep the buy, points and play views so unbind can detach their listeners later.
     */
    private View view2131296397;
    private View view2131296398;
    private View view2131296787;

    @UiThread
    public NextEpisodeDialog_ViewBinding(NextEpisodeDialog target, View source) {
        this.target = target;

        // These plain fields need only a typed lookup because no click handler is attached to
        // them.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.imageCartel = Utils.findRequiredViewAsType(source, R.id.image_cartel, "field 'imageCartel'", ImageView.class);
        target.containerInfoEpisode = Utils.findRequiredViewAsType(source, R.id.container_info_episode, "field 'containerInfoEpisode'", ConstraintLayout.class);
        target.mediaName = Utils.findRequiredViewAsType(source, R.id.media_name, "field 'mediaName'", TextView.class);
        target.timeStart = Utils.findRequiredViewAsType(source, R.id.time_start, "field 'timeStart'", TextView.class);
        target.sinopsis = Utils.findRequiredViewAsType(source, R.id.sinopsis, "field 'sinopsis'", TextView.class);
        target.containerBuy = Utils.findRequiredViewAsType(source, R.id.container_buy, "field 'containerBuy'", ConstraintLayout.class);
        target.mediaNameBuy = Utils.findRequiredViewAsType(source, R.id.media_name_buy, "field 'mediaNameBuy'", TextView.class);
        target.sinopsisBuy = Utils.findRequiredViewAsType(source, R.id.sinopsis_buy, "field 'sinopsisBuy'", TextView.class);
        // One lookup serves both the btnEpisodeBuy field and its listener, and its error text
        // names both uses.
        View view = Utils.findRequiredView(source, R.id.button_episode_buy, "field 'btnEpisodeBuy' and method 'onEpisodeBuyClick'");
        target.btnEpisodeBuy = Utils.castView(view, R.id.button_episode_buy, "field 'btnEpisodeBuy'", Button.class);
        view2131296397 = view;
        // The clicked view reaches onEpisodeBuyClick as p0. Debouncing drops a rapid second tap,
        // so the purchase callback is not sent twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEpisodeBuyClick(p0);
            }
        });
        // Same pattern for the points button, which routes its clicks to onEpisodePointsClick.
        view = Utils.findRequiredView(source, R.id.button_episode_pay_points, "field 'btnEpisodePayPoints' and method 'onEpisodePointsClick'");
        target.btnEpisodePayPoints = Utils.castView(view, R.id.button_episode_pay_points, "field 'btnEpisodePayPoints'", Button.class);
        view2131296398 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEpisodePointsClick(p0);
            }
        });
        // The play image is bound the same way. Its handler takes no view argument.
        view = Utils.findRequiredView(source, R.id.play, "field 'playButton' and method 'onPlay'");
        target.playButton = Utils.castView(view, R.id.play, "field 'playButton'", ImageView.class);
        view2131296787 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlay();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NextEpisodeDialog target = this.target;
        // target is cleared before anything else, so a repeated unbind throws here instead of
        // touching views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments the dialog no longer holds any bound view.
        target.toolbar = null;
        target.title = null;
        target.imageCartel = null;
        target.containerInfoEpisode = null;
        target.mediaName = null;
        target.timeStart = null;
        target.sinopsis = null;
        target.containerBuy = null;
        target.mediaNameBuy = null;
        target.sinopsisBuy = null;
        target.btnEpisodeBuy = null;
        target.btnEpisodePayPoints = null;
        target.playButton = null;

        // Removing the listeners means the views no longer refer back to the dialog through the
        // anonymous click classes.
        view2131296397.setOnClickListener(null);
        view2131296397 = null;
        view2131296398.setOnClickListener(null);
        view2131296398 = null;
        view2131296787.setOnClickListener(null);
        view2131296787 = null;
    }
}
