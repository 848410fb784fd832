/*
 * Shows a list of wishes in a MaterialDialog with accept and cancel buttons, using a vertical
 * RecyclerView backed by WishesAdapter. The host adds items with setWishes and sets the callback
 * with setListener; onCreateDialog builds the dialog, and onActivityCreated attaches the adapter
 * to the dialog's own list. Accept passes that list back through onWishes, and both buttons end by
 * calling onShowResetWishes. Unlike a replace-style setter, items are accumulated into one list
 * that is created once.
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
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.view.adapters.WishesAdapter;

import java.util.ArrayList;
import java.util.List;

public class WishesDialog extends DialogFragment {

  @BindView(R.id.momentos) RecyclerView mMomentos;

  private WishesAdapter adapter;

  /**
   * Created once and never reassigned; setWishes adds into it, so the adapter built in
   * onActivityCreated and the onWishes callback both see this same list.
   */
  private List<WishesResponse.Wishe> wishes = new ArrayList<>();

  private OnWishesListener listener;

  public interface OnWishesListener {
    void onWishes(List<WishesResponse.Wishe> wishes);

    void onShowResetWishes();
  }

  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wishes, null);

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
        listener.onWishes(wishes);

        listener.onShowResetWishes();

        dismiss();
      }
    });
    // Cancel closes first and then notifies, and it skips onWishes, so the host only receives the
    // reset.
    materialDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dismiss();

        listener.onShowResetWishes();
      }
    });

    return materialDialog.customView(view, false).build();
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    adapter = new WishesAdapter(getActivity(), wishes);

    mMomentos.setLayoutManager(
        new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    mMomentos.setAdapter(adapter);
  }

  /**
   * Appends rather than replaces: calling it twice with the same three items leaves six entries,
   * and items added after the adapter exists go into the list the adapter holds.
   */
  public void setWishes(List<WishesResponse.Wishe> wishes) {
    this.wishes.addAll(wishes);
  }

  public void setListener(OnWishesListener listener) {
    this.listener = listener;
  }
}
