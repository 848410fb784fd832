/*
 * Shows a list of themes in a MaterialDialog with accept and cancel buttons, using a vertical
 * RecyclerView backed by ThemesAdapter. The host supplies the list with setThemes and the callback
 * with setListener before the dialog is created. onCreateDialog builds the dialog, and
 * onActivityCreated attaches the adapter to whatever list object the field holds at that moment.
 * Accept passes that list back through onThemes, and both buttons end by calling
 * onShowResetThemes.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.view.adapters.ThemesAdapter;

import java.util.ArrayList;
import java.util.List;

public class ThemesDialog extends DialogFragment {

  @BindView(R.id.momentos)
  RecyclerView mMomentos;

  private ThemesAdapter adapter;

  /**
   * Starts empty; setThemes replaces the reference, so it must run before onActivityCreated or the
   * adapter keeps showing this empty list.
   */
  private List<ThemesResponse.Theme> themes = new ArrayList<>();

  private OnThemesListener listener;

  public interface OnThemesListener {
    void onThemes(List<ThemesResponse.Theme> themes);

    void onShowResetThemes();
  }

  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_themes, null);

    ButterKnife.bind(this, view);
    MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());

    materialDialog.backgroundColor(getResources().getColor(R.color.main_background));
    materialDialog.positiveText(R.string.mi_klic_aceptar);
    materialDialog.negativeText(R.string.mi_klic_cancelar);
    materialDialog.negativeColor(getResources().getColor(R.color.text_hint));

    // With auto-dismiss off, the buttons do not close the dialog on their own, so each callback
    // calls dismiss explicitly.
    materialDialog.autoDismiss(false);

    // Accept reports the list, then the reset, then closes; listener must already be set by the
    // time a button is pressed.
    materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        listener.onThemes(themes);

        listener.onShowResetThemes();

        dismiss();
      }
    });
    // Cancel closes first and then notifies, and it skips onThemes, so the host only receives the
    // reset.
    materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dismiss();

        listener.onShowResetThemes();
      }
    });

    return materialDialog.customView(view, false).build();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    adapter = new ThemesAdapter(getActivity(), themes);

    mMomentos.setLayoutManager(
        new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    mMomentos.setAdapter(adapter);
  }

  /**
   * Stores the caller's list itself, not a copy, so onThemes later hands back that same object.
   */
  public void setThemes(List<ThemesResponse.Theme> themes) {
    this.themes = themes;
  }

  public void setListener(OnThemesListener listener) {
    this.listener = listener;
  }
}
