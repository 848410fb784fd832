/*
 * Full-screen advanced search where the user filters movies by "moments" (wishes) and "ambients"
 * (themes), shown as removable chips. Results come into a RecyclerView. Tapping a section opens
 * WishesDialog or ThemesDialog, asking SearchAdvancedPresenter for the option list first if none
 * is cached. The picker returns the list through onWishes or onThemes, which rebuild the chips and
 * search again. Removing a chip unselects the matching items and also searches again. The
 * presenter answers through the SearchAdvancedContract.View methods. Back, toolbar navigation and
 * tapping a result each call the onResetShowListener and dismiss, so setListener must be called
 * first.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;
import com.ia.cinepolisklic.presenters.search.SearchAdvancedContract;
import com.ia.cinepolisklic.presenters.search.SearchAdvancedPresenter;
import com.ia.cinepolisklic.view.adapters.SearchAdvancedItemAdapter;
import com.ia.cinepolisklic.view.models.Tag;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchAdvancedMovieDialog extends DialogFragment implements OnChipClickListener,
        SearchAdvancedContract.View, WishesDialog.OnWishesListener, ThemesDialog.OnThemesListener,
        SearchAdvancedItemAdapter.CloseDialogSearchListener {

    /*************
     * ADAPTER
     ************/
    private SearchAdvancedItemAdapter mAdapter;

    /*************
     * UI COMPONENTS
     ************/
    @BindView(R.id.text_chip_default) ChipView mChipView;
    @BindView(R.id.text_chip_ambiente) ChipView mChipAmbiente;
    @BindView(R.id.recycler_view_search) RecyclerView mRecyclerViewSearch;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.label_title) TextView mTitle;
    @BindView(R.id.text_no_se_encontraron_peliculas) TextView mNoSearchAvancedMovies;
    @BindView(R.id.text_resultado) TextView mTextResultado;
    @BindView(R.id.momento) LinearLayout mMomento;
    @BindView(R.id.ambiente) LinearLayout mAmbiente;
    /**
     * Loading overlay that showProgressIndicator swaps with the result list.
     */
    @BindView(R.id.content_progress_bar) FrameLayout mLoading;

    /*************
     * LISTENER
     ************/
    private SearchAdvancedContract.SearchListener mSearchListener;
    private onResetShowListener listener;

    /*************
     * VARIABLES
     ************/
    private List<WishesResponse.Wishe> mWishes;
    /**
     * Null until a ThemesDialog reports back through onThemes. While it is null, tapping the
     * ambient section asks the presenter for the list instead of opening the picker.
     */
    private List<ThemesResponse.Theme> mThemes;
    /**
     * Rebuilt from scratch in onWishes, holding one chip for each selected wish.
     */
    private List<Chip> mTagList;
    private List<Chip> mTagListThemes;
    private ProgressDialog mProgressDialog;
    private View parentLayout;
    /**
     * True while a moments picker is open or being fetched. It blocks further taps until
     * onShowResetWishes or showSearchError clears it.
     */
    private boolean isShowWishes;
    private boolean isShowTheme;



    /**
     * The same list instance is handed to the adapter, so showSendSearch changes it in place
     * rather than replacing it.
     */
    private List<SearchResponse.Contents> mContents = new ArrayList<>();

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        // Binding must come before setupToolbarConfig, which uses mToolbar and mTitle.
        View view = LayoutInflater.from( getContext() ).inflate( R.layout.dialog_search_advanced_movie, null );
        ButterKnife.bind( this, view );
        setupToolbarConfig();
        // Kept as the anchor view for the error Snackbar in showSearchError.
        parentLayout = view.findViewById( R.id.root_view );
        return new AlertDialog.Builder( getContext(), R.style.CustomDialogSearch ).setView( view ).create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // The presenter is created here, and every search, wishes and themes request goes through
        // it.
        mSearchListener = new SearchAdvancedPresenter( getContext(), this, Injection.provideSearchRepository() );


        //SET ADAPTER
        mAdapter = new SearchAdvancedItemAdapter(getContext(), mContents);
        // The adapter reports a tapped result through onClickItem, which resets the caller and
        // closes this dialog.
        mAdapter.setCloseDialogSearchListener( this );
        mRecyclerViewSearch.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerViewSearch.setAdapter(mAdapter);

        //SET CHIPS
        mChipView.setChipLayoutRes( R.layout.chip_close );
        mChipView.setChipBackgroundColor( getResources().getColor( R.color.black ) );
        mChipView.setChipBackgroundColorSelected( getResources().getColor( R.color.main_background ) );
        // Wishes are matched by display text, not by code. Removing chip "X" unselects every wish
        // shown as "X", then the search reruns with the remaining codes.
        mChipView.setOnChipClickListener( chip -> {
            mChipView.remove( chip );
            // Chips in this view are set only by onWishes, which assigns mWishes before building
            // them.
            for (int x = 0 ; x < mWishes.size() ; x++) {
                if (mWishes.get( x ).getDisplay().equals( chip.getText() )) {
                    mWishes.get( x ).setSelect( false );
                }
            }
            searchAdvanced();
        });

        mChipAmbiente.setChipLayoutRes( R.layout.chip_close );
        mChipAmbiente.setChipBackgroundColor( getResources().getColor( R.color.black ) );
        mChipAmbiente.setChipBackgroundColorSelected( getResources().getColor( R.color.main_background ) );
        mChipAmbiente.setOnChipClickListener( this );

        //SET LISTENER INTERNO
        mMomento.setOnClickListener( v -> {
            // The flag stops repeated taps from opening a second picker. onShowResetWishes clears
            // it, and so does showSearchError when a request fails.
            if (isShowWishes == false) {
                isShowWishes = true;
                if (mWishes == null) { //USADO PARA CUANDO NO SE HAN CARGADO LOS MOMENTOS
                    // The presenter answers through showSendWishes, which opens the picker with
                    // the fetched list.
                    mSearchListener.wishes();
                }
                else {
                    // The cached list is passed in, so earlier selections reappear in the picker.
                    WishesDialog dialog = new WishesDialog();
                    dialog.setListener(this);
                    dialog.setWishes(mWishes);
                    dialog.show(getFragmentManager(), WishesDialog.class.getName());
                }
            }
        });

        mAmbiente.setOnClickListener( v -> {
            // Same guard as the moments section, cleared by onShowResetThemes or showSearchError.
            if (isShowTheme == false) {
                isShowTheme = true;
                if (mThemes == null) { //USADO PARA CUANDO NO SE HAN CARGADO LOS AMBIENTES
                    mSearchListener.themes();
                }
                else {
                    ThemesDialog dialog = new ThemesDialog();
                    dialog.setListener(this);
                    dialog.setThemes(mThemes);
                    dialog.show(getFragmentManager(), ThemesDialog.class.getName());
                }
            }
        } );

        // The listener returns true for every key, so all key events on the dialog stop here; only
        // back resets the caller and closes.
        getDialog().setOnKeyListener( (dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                listener.onReset();
                dismiss();
            }
            return true;
        });
        // Sets the app-wide TYPE_ID to BUSQUEDA once this dialog's setup has run.
        KlicApplication.TYPE_ID = KlicApplication.BUSQUEDA;
    }

    /**
     * Called from onCreateDialog right after binding; the back arrow does the same
     * reset-and-dismiss as the back key.
     */
    protected void setupToolbarConfig() {
        mToolbar.setNavigationIcon( R.drawable.ic_back );
        mToolbar.setNavigationOnClickListener( v -> {
            listener.onReset();
            dismiss();
        });
        mTitle.setText( getString( R.string.busqueda_avanzada ) );
    }

    /**
     * Ambient chips use this method as their click listener and follow the same rule as moment
     * chips: unselect by display text, then search.
     */
    @Override
    public void onChipClick(Chip chip) {
        mChipAmbiente.remove( chip );
        for (int x = 0 ; x < mThemes.size() ; x++) {
            if (mThemes.get( x ).getDisplay().equals( chip.getText() )) {
                mThemes.get( x ).setSelect( false );
            }
        }
        searchAdvanced();
    }

    @Override
    public void showSendWishes( List<WishesResponse.Wishe> wishes ) {
        WishesDialog dialog = new WishesDialog();
        dialog.setListener(this);
        dialog.show(getFragmentManager(), WishesDialog.class.getName());
        dialog.setWishes( wishes );
    }

    @Override
    public void showSendThemes(List<ThemesResponse.Theme> themes) {
        ThemesDialog dialog = new ThemesDialog();
        dialog.setListener(this);
        dialog.show(getFragmentManager(), ThemesDialog.class.getName());
        dialog.setThemes( themes );
    }

    @Override
    public void showSendSearch( List<SearchResponse.Contents> contents) {
        // Clearing first removes the old results even when the new response is null or empty.
        mContents.clear();
        mAdapter.notifyDataSetChanged();
        // A null and an empty response are handled the same way: the list and its label are hidden
        // and the "no movies" text is shown.
        if (contents != null) {
            if (contents.size() != 0) {
                mContents.addAll(contents);
                mNoSearchAvancedMovies.setVisibility(View.GONE);
                mRecyclerViewSearch.setVisibility(View.VISIBLE);
                mTextResultado.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
            else {
                mRecyclerViewSearch.setVisibility(View.GONE);
                mTextResultado.setVisibility(View.GONE);
                mNoSearchAvancedMovies.setVisibility( View.VISIBLE );
            }
        } else {
            mRecyclerViewSearch.setVisibility(View.GONE);
            mTextResultado.setVisibility(View.GONE);
            mNoSearchAvancedMovies.setVisibility( View.VISIBLE );
        }

    }

    @Override
    public void showSearchError( String error ) {
        // Both flags are cleared so the user can tap a section again after a failed fetch.
        isShowWishes = false;
        isShowTheme = false;
        // parentLayout is null until onCreateDialog has run, so an earlier error shows no
        // Snackbar.
        if (parentLayout != null) {
            Snackbar snackbar = Snackbar.make(parentLayout, error, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void showProgressIndicator(boolean state) {
        // true hides the list and its label behind the loading overlay; false shows the list and
        // label again and hides the overlay.
        if (state) {
            mTextResultado.setVisibility(View.GONE);
            mRecyclerViewSearch.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        } else {
            mTextResultado.setVisibility(View.VISIBLE);
            mRecyclerViewSearch.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWishes( List<WishesResponse.Wishe> wishes ) {
        // The picker's list is kept, and chips are made only for selected items. For example, 3
        // wishes with 2 selected give 2 chips.
        mWishes = wishes;
        mTagList = new ArrayList<>();
        for (WishesResponse.Wishe item: wishes) {
            if (item.isSelect()) {
                mTagList.add( new Tag( item.getDisplay() ) );
            }
        }
        mChipView.setChipList( mTagList );
        // The search runs even with nothing selected, and then sends an empty wish string.
        searchAdvanced();
    }

    @Override
    public void onShowResetWishes() {
        isShowWishes = false;
    }

    @Override
    public void onThemes(List<ThemesResponse.Theme> themes) {
        mThemes = themes;
        mTagListThemes = new ArrayList<>();
        for (ThemesResponse.Theme item: themes) {
            if (item.isSelect()) {
                mTagListThemes.add( new Tag( item.getDisplay() ) );
            }
        }
        mChipAmbiente.setChipList( mTagListThemes );
        searchAdvanced();
    }

    @Override
    public void onShowResetThemes() {
        isShowTheme = false;
    }

    private void searchAdvanced() {
        // Either list may still be null; the helpers then send an empty string for that filter.
        mSearchListener.searchAdvance(getArrayStringWishes( mWishes ), getArrayStringThemes( mThemes ) );
    }

    /**
     * Joins the codes of the selected wishes. For example, selected codes "a" and "c" give "a,c";
     * none selected, or a null list, give "".
     */
    private String getArrayStringWishes( List<WishesResponse.Wishe> wishes ) {
        List<String> arrayStringList = new ArrayList<>();
        if (wishes != null) {
            for (WishesResponse.Wishe item : wishes) {
                if (item.isSelect()) {
                    arrayStringList.add(item.getCode());
                }
            }
        }
        return TextUtils.join(",", arrayStringList);
    }

    /**
     * Same joining as for wishes, using the theme codes.
     */
    private String getArrayStringThemes( List<ThemesResponse.Theme> themes ) {
        List<String> arrayStringList = new ArrayList<>();
        if (themes != null) {
            for (ThemesResponse.Theme item : themes) {
                if (item.isSelect()) {
                    arrayStringList.add(item.getCode());
                }
            }
        }
        return TextUtils.join(",", arrayStringList);
    }

    @Override
    public void onClickItem() {
        listener.onReset();
        dismiss();
    }




    @Override
    public void onDestroy() {
        // The presenter's onDestroy is called after the fragment's own teardown.
        super.onDestroy();
        mSearchListener.onDestroy();
    }


    /**
     * Must be set before back, the toolbar arrow or a result tap, since all three call it.
     */
    public void setListener( onResetShowListener listener ) {
        this.listener = listener;
    }

    public interface onResetShowListener {
        void onReset();
    }
}
