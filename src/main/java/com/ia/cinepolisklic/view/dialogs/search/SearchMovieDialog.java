/*
 * Shows a search dialog where the typed text drives a movie search and the results fill a list.
 * onCreateDialog inflates the layout, binds the views and sets up the toolbar; onActivityCreated
 * then builds the presenter, the result adapter and the text watcher that depends on both. Results
 * come back through the SearchContract.View methods, which switch between the loading indicator,
 * the list and the not-found view. The back key, toolbar navigation and item clicks each call
 * onReset on the host listener registered with setListener, when one is set.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchMovies;
import com.ia.cinepolisklic.presenters.search.SearchContract;
import com.ia.cinepolisklic.presenters.search.SearchPresenter;
import com.ia.cinepolisklic.view.adapters.CloceDialogSearchListener;
import com.ia.cinepolisklic.view.adapters.SearchNetworkAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment que muestra los resultados de una búsqueda de películas.
 */

public class SearchMovieDialog extends DialogFragment implements SearchContract.View,
    CloceDialogSearchListener {

  @BindView(R.id.toolbar)
  Toolbar mToolbar;

  @BindView(R.id.input_search)
  EditText mInputSearch;

  @BindView(R.id.recycler_view_search)
  RecyclerView mRecyclerViewSearch;

  @BindView(R.id.progressBar_loading)
  ProgressBar mLoading;

  @BindView(R.id.content_busqueda_no_encontrada)
  LinearLayout mContentBusquedaNoEncontrada;

  private SearchNetworkAdapter mAdapter;

  /**
   * Created in onActivityCreated; the text watcher calls it on each qualifying edit, so no search
   * can start before that point.
   */
  private SearchContract.SearchListener mSearchListener;

  /**
   * Null until setListener is called; the back key and item clicks dismiss the dialog only when it
   * is set, while toolbar navigation dismisses in either case.
   */
  private onResetShowListener listener;

  // Callback to the host when the dialog is closed
  public interface onResetShowListener {
    void onReset();
  }

  public static SearchMovieDialog newInstance() {
    SearchMovieDialog searchMovieDialog = new SearchMovieDialog();
    Bundle bundle = new Bundle();
    return searchMovieDialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated with no parent because the AlertDialog supplies the window; binding here fills the
    // fields that setupToolbarConfig and the later onActivityCreated use.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_search_movie, null);

    ButterKnife.bind(this, view);

    setupToolbarConfig();

    return new AlertDialog.Builder(getContext(), R.style.CustomDialogSearch).setView(view).create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after onCreateDialog, so the bound RecyclerView and EditText fields are already set
    // when they are configured below.
    mSearchListener = new SearchPresenter(getActivity(), this, Injection.provideSearchRepository());

    mAdapter = new SearchNetworkAdapter(getActivity(), this);

    RecyclerView.LayoutManager layoutManager =
        new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

    mRecyclerViewSearch.setLayoutManager(layoutManager);
    mRecyclerViewSearch.setAdapter(mAdapter);

    // Registered only after mAdapter and mSearchListener exist, because the watcher uses both on
    // every change.
    mInputSearch.addTextChangedListener(textWatcher);

    // Writes a process-wide static on KlicApplication, so any code reading TYPE_ID sees whichever
    // value was assigned last.
    KlicApplication.TYPE_ID = KlicApplication.BUSQUEDA;

    // Returning true for the back key keeps the dialog's own cancel handling from running; every
    // other key gets default handling.
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {
      // Cuando se da clic del boton regresar
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (listener != null) {
          listener.onReset();
          dismiss();
        }
        return true;        // Consume the event.
      } else
        return false;     // Evento no consumido
    });

    // Requests the soft keyboard when the window takes focus, so typing into mInputSearch can
    // begin at once.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  protected void setupToolbarConfig() {
    // Configuracion del toolbar
    mToolbar.setNavigationIcon(R.drawable.ic_back);

    mToolbar.setNavigationOnClickListener(view -> {
      if (listener != null) {
        listener.onReset();
      }
      dismiss();
    });
  }

  @Override public void showEndResponseSearchMovie(List<SearchMovies> searchMovies) {
    // An empty response shows the not-found view; any other response hides it.
    mContentBusquedaNoEncontrada.setVisibility(searchMovies.isEmpty() ? View.VISIBLE : View.GONE);
    mAdapter.updateSections(searchMovies);
  }

  /**
   * Shows either the progress bar or the result list, never both, so the list is hidden while a
   * search is running.
   */
  @Override public void showProgressIndicator(boolean indicator) {
    if (indicator) {
      mLoading.setVisibility(View.VISIBLE);
      mRecyclerViewSearch.setVisibility(View.GONE);
    } else {
      mLoading.setVisibility(View.GONE);
      mRecyclerViewSearch.setVisibility(View.VISIBLE);
    }
  }

  @Override public void showMessageError(String error) {
    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
  }

  /**
   * Escucha los cambios en el EditText
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

      // Every edit first empties the list, so results for earlier text never stay on screen.
      mAdapter.updateSections(new ArrayList<>());


      // A search needs at least three characters: "ab" leaves the list empty and hides the loading
      // and not-found views, while "abc" sends "abc" to the presenter and logs an analytics search
      // event; each further keystroke sends another search.
      if (mInputSearch.getText().toString().length() > 2) {

        mSearchListener.searchListener(mInputSearch.getText().toString());

        FirebaseAnalyticsKlic.newInstance(getContext())
            .searchEvent(mInputSearch.getText().toString());
      } else {
        mContentBusquedaNoEncontrada.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };

  /**
   * Callback from CloceDialogSearchListener, which this dialog hands to SearchNetworkAdapter; once
   * an item is chosen it resets the host and closes the dialog.
   */
  @Override
  public void onClickItem() {
    if (listener != null) {
      listener.onReset();
      dismiss();
    }
  }

  public void setListener(onResetShowListener listener) {
    this.listener = listener;
  }
}
