/*
 * Connects SettingsDialog's annotated fields and click handlers to the views of its inflated
 * layout. The constructor looks up each required view in source, casts it to the field's type and
 * assigns it to target. It then gives the subtitle-settings text, the close icon and the eight
 * color and size buttons a DebouncingOnClickListener that forwards to the matching handler. Each
 * view that got a listener is kept in its own field so unbind can detach it later. unbind clears
 * fields and listeners, and a second call throws.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class SettingsDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the bindings as already released.
   */
  private SettingsDialog target;

  /**
   * Views holding a click listener, kept only so unbind can remove it.
   */
  private View view2131296886;

  private View view2131296441;

  private View view2131296445;

  private View view2131296446;

  private View view2131296447;

  private View view2131296448;

  private View view2131296897;

  private View view2131296898;

  private View view2131296899;

  private View view2131296900;

  @UiThread
  public SettingsDialog_ViewBinding(final SettingsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.radioGroupSubtitles = Utils.findRequiredViewAsType(source, R.id.radio_group_subtitles, "field 'radioGroupSubtitles'", RadioGroup.class);
    target.radioGroupAudio = Utils.findRequiredViewAsType(source, R.id.radio_group_audio2, "field 'radioGroupAudio'", RadioGroup.class);
    target.containerSettings = Utils.findRequiredViewAsType(source, R.id.container_settings, "field 'containerSettings'", LinearLayout.class);
    target.containerSettingsSubtitle = Utils.findRequiredViewAsType(source, R.id.container_settings_subtitles, "field 'containerSettingsSubtitle'", LinearLayout.class);
    // The same view supplies both the btnSettings field and the onClickSettings handler, so it is
    // looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.settings_subtitles, "field 'btnSettings' and method 'onClickSettings'");
    target.btnSettings = Utils.castView(view, R.id.settings_subtitles, "field 'btnSettings'", TextView.class);
    view2131296886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings(p0);
      }
    });
    target.radioGroupColor = Utils.findRequiredViewAsType(source, R.id.radio_group_color, "field 'radioGroupColor'", RadioGroup.class);
    target.radioGroupSize = Utils.findRequiredViewAsType(source, R.id.radio_group_size, "field 'radioGroupSize'", RadioGroup.class);
    // The close icon is both a field and the trigger for onClickClose, so it is looked up once
    // like btnSettings.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onClickClose'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    view2131296441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose(p0);
      }
    });
    // The color buttons have no field; they are looked up only to attach the handler.
    view = Utils.findRequiredView(source, R.id.color_1, "method 'onRadioButtonColors'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the RadioButton that the handler's parameter
        // expects, throwing if the view has another type.
        target.onRadioButtonColors(Utils.castParam(p0, "doClick", 0, "onRadioButtonColors", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.color_2, "method 'onRadioButtonColors'");
    view2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonColors(Utils.castParam(p0, "doClick", 0, "onRadioButtonColors", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.color_3, "method 'onRadioButtonColors'");
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonColors(Utils.castParam(p0, "doClick", 0, "onRadioButtonColors", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.color_4, "method 'onRadioButtonColors'");
    view2131296448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonColors(Utils.castParam(p0, "doClick", 0, "onRadioButtonColors", 0, RadioButton.class));
      }
    });
    // The size buttons follow the same pattern and forward to onRadioButtonSize.
    view = Utils.findRequiredView(source, R.id.size_1, "method 'onRadioButtonSize'");
    view2131296897 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonSize(Utils.castParam(p0, "doClick", 0, "onRadioButtonSize", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.size_2, "method 'onRadioButtonSize'");
    view2131296898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonSize(Utils.castParam(p0, "doClick", 0, "onRadioButtonSize", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.size_3, "method 'onRadioButtonSize'");
    view2131296899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonSize(Utils.castParam(p0, "doClick", 0, "onRadioButtonSize", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.size_4, "method 'onRadioButtonSize'");
    view2131296900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadioButtonSize(Utils.castParam(p0, "doClick", 0, "onRadioButtonSize", 0, RadioButton.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsDialog target = this.target;
    // Guards against a second unbind; target is cleared right after so a repeat call reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops target from holding on to the views after unbind.
    target.radioGroupSubtitles = null;
    target.radioGroupAudio = null;
    target.containerSettings = null;
    target.containerSettingsSubtitle = null;
    target.btnSettings = null;
    target.radioGroupColor = null;
    target.radioGroupSize = null;
    target.close = null;

    // Listeners are removed so the views no longer call into target after unbind.
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296441.setOnClickListener(null);
    view2131296441 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296448.setOnClickListener(null);
    view2131296448 = null;
    view2131296897.setOnClickListener(null);
    view2131296897 = null;
    view2131296898.setOnClickListener(null);
    view2131296898 = null;
    view2131296899.setOnClickListener(null);
    view2131296899 = null;
    view2131296900.setOnClickListener(null);
    view2131296900 = null;
  }
}
