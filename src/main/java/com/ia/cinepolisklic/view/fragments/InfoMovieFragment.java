/*
 * Shows one information tab of a movie detail, either the synopsis or the cast, from a
 * ResponseChannel passed in as a JSON string. newInstance packs the JSON, the tab code and the
 * play flag into the arguments, and initView decodes them before setInfoMovie fills the text
 * views. The play flag shifts the tab numbering: with it set, tabs 0 and 1 are synopsis and cast;
 * without it, tabs 1 and 2 are. Any other tab code leaves the views as the layout defines them.
 */
package com.ia.cinepolisklic.view.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.view.base.BaseFragment;

public class InfoMovieFragment extends BaseFragment {

    public static final int SINOPSIS = 1;
    public static final int REPARTO = 2;
    public static final int PREMIOS = 3;

    @BindView(R.id.text_info)
    TextView mTextInfo;
    @BindView(R.id.text_content)
    TextView mTextContent;
    @BindView(R.id.text_director)
    TextView mTextDirector;
    @BindView(R.id.text_actores)
    TextView mTextActores;

    private ResponseChannel mInfoMovie;
    private int mSelectionTab;
    private boolean isShowPlay;

    /**
     * Argument keys shared by newInstance, which writes them, and initView, which reads them.
     */
    private static String ARG_INFO_MOVIE = "info_detail_movie";
    private static String ARG_SELECTION_TAB = "selecion_tab";
    private static String ARG_IS_SHOW_PLAY = "is_show_play";

    public InfoMovieFragment() {
        // Required empty public constructor
    }

    /**
     * The movie travels as a JSON string and is turned back into a ResponseChannel with Gson in
     * initView.
     */
    public static InfoMovieFragment newInstance(String infoMovie, int codeTab, boolean isShowPlay) {

        InfoMovieFragment fragment = new InfoMovieFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INFO_MOVIE, infoMovie);
        args.putInt(ARG_SELECTION_TAB, codeTab);
        args.putBoolean(ARG_IS_SHOW_PLAY, isShowPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        Gson mGson = new Gson();

        // Without arguments mInfoMovie stays null and the tab code stays 0, so the synopsis branch
        // of the play layout would read a null movie.
        if (getArguments() != null) {
            mInfoMovie = mGson.fromJson(getArguments().getString(ARG_INFO_MOVIE), ResponseChannel.class);
            mSelectionTab = getArguments().getInt(ARG_SELECTION_TAB);
            isShowPlay = getArguments().getBoolean(ARG_IS_SHOW_PLAY);
        }
        setInfoMovie();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_info_movie;
    }

    private void setInfoMovie(){

        // The two switches differ only in their case numbers, so a change to either tab's content
        // must be made in both.
        if (isShowPlay) {
            switch (mSelectionTab) {
                case 0:
                    mTextInfo.setText(getString(R.string.detail_movie_sinopsis));
                    mTextContent.setText(mInfoMovie.getDescription());
                    break;
                case 1:
                    mTextInfo.setText(getString(R.string.detail_movie_repato));
                    // Html.fromHtml renders the font tag, so the "Director: " label appears in
                    // colour before the plain director names.
                    SpannableString director = new SpannableString(Html.fromHtml("<font color='#FDC504'>Director: </font>" + mInfoMovie.getTags().getDirectors()));
                    String mActories = mInfoMovie.getTags().getActors();
                    // Actors arrive separated by "|" and become a comma list, with a trailing
                    // separator cut off, e.g. "A|B|" becomes "A, B, ", then "A, B", shown as
                    // "Actores: A, B.".
                    mActories = mActories.replace("|", ", ");
                    SpannableString actories;
                    if (mActories.endsWith(", ")) {
                        String actories1 = mActories.substring(0, mActories.length() - 2);
                        actories = new SpannableString(Html.fromHtml("<font color='#FDC504'>Actores: </font>" + actories1.trim() + '.'));
                    } else {
                        actories = new SpannableString(Html.fromHtml("<font color='#FDC504'>Actores: </font>" + mActories.trim() + '.'));
                    }
                    mTextDirector.setText(director);
                    mTextActores.setText(actories);
                    // The cast tab uses the director and actor views, so the synopsis text view is
                    // hidden.
                    mTextContent.setVisibility(View.GONE);
                    break;

            }
        } else {
            switch (mSelectionTab) {
                case 1:
                    mTextInfo.setText(getString(R.string.detail_movie_sinopsis));
                    mTextContent.setText(mInfoMovie.getDescription());
                    break;
                case 2:
                    mTextInfo.setText(getString(R.string.detail_movie_repato));
                    SpannableString director = new SpannableString(Html.fromHtml("<font color='#FDC504'>Director: </font>" + mInfoMovie.getTags().getDirectors()));
                    String mActories = mInfoMovie.getTags().getActors();
                    mActories = mActories.replace("|", ", ");
                    SpannableString actories;
                    if (mActories.endsWith(", ")) {
                        String actories1 = mActories.substring(0, mActories.length() - 2);
                        actories = new SpannableString(Html.fromHtml("<font color='#FDC504'>Actores: </font>" + actories1.trim() + '.'));
                    } else {
                        actories = new SpannableString(Html.fromHtml("<font color='#FDC504'>Actores: </font>" + mActories.trim() + '.'));
                    }
                    mTextDirector.setText(director);
                    mTextActores.setText(actories);
                    mTextContent.setVisibility(View.GONE);
                    break;

            }
        }
    }
}
