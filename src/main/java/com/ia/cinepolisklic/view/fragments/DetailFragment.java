/*
 * Parses the title passed as JSON, fills the synopsis and cast pager, the ratings and the episode
 * list, then creates the presenter in onActivityCreated and starts its requests; the presenter's
 * answers come back through the contract's show methods. Purchases share state through
 * KlicApplication: setPurchase and showSendPrices store what is bought and its price before a
 * payment dialog opens, and those dialogs read it back. Playing, rating or buying needs a
 * logged-in user, and otherwise LoginActivity opens. A download runs as a three-step chain whose
 * steps share mEpisodeDownload and mUrlDownload.
 */
package com.ia.cinepolisklic.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.briridor.virtuososdk.client.Virtuoso;
import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.briridor.DownloadBriridor;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.episodes.EpisodeInfo;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;
import com.ia.cinepolisklic.model.movie.prices.ResponsePrice;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.presenters.detail.DetailFragmentContract;
import com.ia.cinepolisklic.presenters.detail.DetailFragmentPresenter;
import com.ia.cinepolisklic.view.activitys.DescargaActivity;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.PlayerBranoVexEpisodesActivity;
import com.ia.cinepolisklic.view.adapters.EpisodesAdapter;
import com.ia.cinepolisklic.view.adapters.MovieItemAdapter;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentGetClubCinepolisDialog;
import com.ia.cinepolisklic.view.dialogs.qualify.QualifyDialogFragment;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;
import com.ia.cinepolisklic.view.widget.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The lower part of the detail screen: synopsis and cast tabs, ratings, a series' episodes and the
 * related titles. It checks whether the title can be played and, when not, hands its prices to
 * the activity's payment options. Episodes play in the series player, are bought, rated and
 * downloaded from here; a purchase made in the payment dialogs comes back as an EventBus event.
 */
public class DetailFragment extends BaseFragment implements DetailFragmentContract.View,
        EpisodesAdapter.EpisodesCallback, QualifyDialogFragment.OnQualifyListener {

    /**
     * Argument keys written by newInstance and read back in initView.
     */
    private static final String ARG_INFO_MOVIE = "info_movie";
    private static final String ARG_IS_MOVIE = "is_movie";
    /**
     * Request code for both episode-player launches; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int REQUEST_PLAYER_EPISODES = 300;
    /**
     * Compared exactly against each payment method's type in showPaymentMethods.
     */
    public static final String CLUBCINEPOLIS = "CLUBCINEPOLIS";

    @BindView(R.id.tabs)
    CustomTabLayout mTabs;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(com.cinepolis.klic.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.content_calif_imdb)
    LinearLayout mContentCalifImdb;
    @BindView(R.id.calif_cinepolis)
    LinearLayout mCalifCinepolis;
    @BindView(R.id.calif_usuario)
    LinearLayout mCalifUsuario;
    @BindView(R.id.text_start_cinepolis)
    TextView mCalificacion;
    @BindView(R.id.text_calificacion_cinepolis)
    TextView mTextCalificacionCinepolis;
    @BindView(R.id.progress_loading)
    MaterialProgressBar mProgressLoading;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.content_calif_relatons)
    LinearLayout mContentCalif;
    @BindView(R.id.text_season_number)
    CustomFontTextView mSeasonNumber;
    @BindView(R.id.recycler_episodes)
    RecyclerView mRecyclerEpisodes;
    @BindView(R.id.label_related_movies)
    TextView labelRelatedMovies;
    @BindView(R.id.container_related)
    FrameLayout containerRelated;
    @BindView(R.id.container_label_related)
    LinearLayout containerLabelRelated;
    @BindView(R.id.nested_detail_content)
    NestedScrollView mContent;

    private DetailFragmentContract.DetailListener mDetailListener;
    private UserLocalRepository mUserLocalRepository;
    private ResponseChannel mInfoMovie;
    private boolean isMovie;
    /**
     * Taken from the title's tags in initView and passed on to the adapters, the player intent and
     * the stored purchase.
     */
    private boolean isHBO;
    /**
     * Numeric form of the title's media ID, parsed in initView, so the ID must be a whole number.
     */
    private int mMediaId;
    /**
     * The adapter starts with this empty list; later episodes reach it through updateList.
     */
    private List<EpisodeInfo> mEpisodes = new ArrayList<>();
    private EpisodesAdapter mEpisodesAdapter;
    /**
     * The episode being downloaded, between the request for its URL and its licence.
     */
    private EpisodeInfo mEpisodeDownload;
    /**
     * Set by showSendUrl and read by showSendSec, so it holds the URL for the episode in
     * mEpisodeDownload.
     */
    private String mUrlDownload;

    /**
     * Posted by PaymentAcceptedDialog when a bought episode is to be played now.
     */
    public static class MessageEvent {
        /**
         * Read directly by onEvent. manifest becomes the player URL and sec the start position.
         */
        private final String manifest;
        private final int sec;
        private final GetInfoMovie infoMovie;

        public MessageEvent(String manifest, int sec, GetInfoMovie infoMovie) {
            this.manifest = manifest;
            this.sec = sec;
            this.infoMovie = infoMovie;
        }
    }

    /**
     * Posted by PaymentAcceptedDialog when a bought HBO episode is to be played now.
     */
    public static class EpisodeEvent {
        /**
         * Read directly by onEvent; the media object goes to the host activity's HBO extras and
         * url to the player.
         */
        private final MediaMovie mediaMovie;
        private final String url;
        private final int sec;
        private final GetInfoMovie infoMovie;

        public EpisodeEvent(MediaMovie mediaMovie, String url, int sec, GetInfoMovie infoMovie) {
            this.mediaMovie = mediaMovie;
            this.url = url;
            this.sec = sec;
            this.infoMovie = infoMovie;
        }
    }

    /**
     * infoMovie is the title's ResponseChannel as JSON.
     */
    public static DetailFragment newInstance(String infoMovie, boolean isMovie) {
        // isMovie hides the season label and decides, in onActivityCreated, whether related titles
        // or seasons are fetched.
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INFO_MOVIE, infoMovie);
        args.putBoolean(ARG_IS_MOVIE, isMovie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_detail;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getContext());
        // The whole title comes from the JSON argument, so a fragment created without newInstance
        // has no arguments to read here.
        mInfoMovie = new Gson().fromJson(getArguments().getString(ARG_INFO_MOVIE), ResponseChannel.class);
        isMovie = getArguments().getBoolean(ARG_IS_MOVIE);
        isHBO = mInfoMovie.isHBO(mInfoMovie.getTags());
        // For example, the ID "1234" becomes 1234; an ID that is not numeric throws
        // NumberFormatException.
        mMediaId = Integer.parseInt(mInfoMovie.getMediaID());

        // Both tab pages get the same JSON, read again from the arguments.
        String infoMovie = getArguments().getString(ARG_INFO_MOVIE);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the synopsis and page 1 the cast; the third argument is false for
                // both.
                return InfoMovieFragment.newInstance(infoMovie, position == 0 ? InfoMovieFragment.SINOPSIS : InfoMovieFragment.REPARTO, false);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.detail_movie_sinopsis : R.string.detail_movie_repato);
            }
        });
        mTabs.setupWithViewPager(mViewPager);

        // The Cinepolis rating text comes from the metas, and the other rating is turned into text
        // with String.valueOf.
        mTextCalificacionCinepolis.setText(mInfoMovie.getMetas().getRatingCinepolis());
        mCalificacion.setText(String.valueOf(mInfoMovie.getRating()));
        // Only the user-rating block reacts to clicks.
        mCalifUsuario.setOnClickListener(v -> onClickRating());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with the empty mEpisodes list, and episodes arrive later in
        // showSendEpisodsInfo.
        mEpisodesAdapter = new EpisodesAdapter(getContext(), mEpisodes, this, mUserLocalRepository, isHBO);
        mRecyclerEpisodes.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerEpisodes.setAdapter(mEpisodesAdapter);
        // A movie hides the season label; a series shows its own media name there.
        mSeasonNumber.setVisibility(isMovie ? View.GONE : View.VISIBLE);
        mSeasonNumber.setText(mInfoMovie.getMediaName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every method that calls mDetailListener, such as onRating, onBuyEpisode or onDestroy,
        // depends on the presenter having been created here.
        mDetailListener = new DetailFragmentPresenter(getActivity(), this,
                Injection.provideMovieMultimediaRepository(), Injection.providePaymentMethodRepository(),
                Injection.provideSearchRepository(), Injection.provideApiStreamRepository(),
                Injection.provideIpInfoRepository(), Injection.provideTvPapiRepository(),
                Injection.provideHBORepository());
        // A series loads its episodes after the play check; its other seasons stand for the
        // related titles.
        mDetailListener.canPlay(mMediaId, isMovie);
        // A movie asks for related titles by its string ID; a series asks for its seasons by the
        // numeric one.
        if (isMovie) {
            mDetailListener.getRelateMediasListener(mInfoMovie.getMediaID());
        } else {
            mDetailListener.getSeasons(mMediaId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so the two payment-dialog events reach this fragment
        // only while it is started. Anything posted while it is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work after the fragment's own teardown has run.
        mDetailListener.onDestroy();
    }

    private void onClickRating() {
        // Rating needs a logged-in user. Otherwise login opens without extras, so not_user_logged
        // is false and media_id is null.
        if (mUserLocalRepository.isUserLogged()) {
            QualifyDialogFragment dialog = QualifyDialogFragment.newInstance(mInfoMovie.getMediaName());
            dialog.setListener(this);
            dialog.show(getActivitySupportFragmentManager(), QualifyDialogFragment.class.getName());
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onRating(int rating) {
        // The chosen rating is sent for this title's numeric ID, and showRating reports the
        // outcome.
        mDetailListener.setRating(rating, mMediaId);
    }

    @Override
    public void showRating(boolean rated) {
        // A rating that was not accepted shows nothing.
        if (rated) {
            Utils.showSnackbar(getView(), getString(R.string.detail_movie_calificacion_enviada)).show();
        }
    }

    @Override
    public void showSendRelateMedias(List<ResponseChannel> list) {
        // An empty list hides the related label row; the adapter is set either way.
        containerLabelRelated.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        mRecyclerView.setAdapter(new MovieItemAdapter(getActivity(), list, R.layout.item_pelicula, false, false, isHBO));
    }

    /**
     * A title with prices that the user can't play yet shows them in the activity's payment
     * options.
     */
    @Override
    public void showPlayButton(boolean play, GetPriceResponse getPriceResponse) {
        // The host must be DetailMovieActivity. A playable title changes nothing here.
        if (!play) {
            ((DetailMovieActivity) getActivity()).showPaymentOptions(getPriceResponse);
        }
    }

    @Override
    public void showSendEpisodsInfo(List<EpisodeInfo> seasonsEpisodes) {
        mEpisodesAdapter.updateList(seasonsEpisodes);
    }

    @Override
    public void showProgressIndicator(Boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressPriceIndicator(Boolean show) {
        // Price progress and play progress share mProgressLoading, so hiding one also hides the
        // other.
        mProgressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressPlayIndicator(Boolean show) {
        mProgressLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessageError(String message) {
        Utils.showSnackbar(getView(), message).show();
    }

    @Override
    public void showMessageError2(String message) {
        // Handled the same way as showMessageError, in a snackbar on the fragment's view.
        showMessageError(message);
    }

    // region episodes
    @Override
    public void onPlaypisode(GetInfoMovie info) {
        // The streaming type is forced to dash before the presenter is asked for the episode.
        if (mUserLocalRepository.isUserLogged()) {
            info.setTypeStreaming("dash");
            mDetailListener.showPlayEpisode(info, isHBO);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void showPlayEpisode(String url, int idEpisodio, GetInfoMovie getInfoMovie) {
        // The DRM settings come from the host activity, keyed by the episode's slug.
        startActivityForResult(episodesPlayerIntent(url, idEpisodio, getInfoMovie)
                .putExtra("INTENT_DRM_CONFIGURATION", ((DetailMovieActivity) getActivity()).getDrmConfig(getInfoMovie.getEpisode().getSlug())),
                REQUEST_PLAYER_EPISODES);
    }

    @Override
    public void showSendMediaMovie(MediaMovie mediaMovie, String url, int sec, GetInfoMovie getInfoMovie) {
        // HBO episodes get their extras from the host activity, added on top of the common player
        // intent.
        startActivityForResult(((DetailMovieActivity) getActivity()).putHBOExtras(episodesPlayerIntent(url, sec, getInfoMovie), mediaMovie),
                REQUEST_PLAYER_EPISODES);
    }

    private Intent episodesPlayerIntent(String url, int sec, GetInfoMovie getInfoMovie) {
        // the series player titles the episode with the season's name
        getInfoMovie.setMediaNameSeason(mInfoMovie.getMediaName());
        // The start position is the second argument multiplied by 1,000,000 as a long, so 90
        // becomes 90,000,000, and 3,000 becomes 3,000,000,000 without overflowing an int.
        return new Intent(getActivity(), PlayerBranoVexEpisodesActivity.class)
                .putExtra("INTENT_URL", url)
                .putExtra("INTENT_POSITION_TO_PLAY", sec * 1000000L)
                .putExtra("media_id", getInfoMovie.getEpisode().getMediaId())
                .putExtra("infoMovie", getInfoMovie)
                .putExtra("is_hbo", isHBO);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Runs on the thread that posts, which is EventBus's default, and starts the same player
        // as a direct play would.
        showPlayEpisode(event.manifest, event.sec, event.infoMovie);
    }

    @Subscribe
    public void onEvent(EpisodeEvent event) {
        showSendMediaMovie(event.mediaMovie, event.url, event.sec, event.infoMovie);
    }

    /**
     * The series player hands back the episode or the season the user chose to buy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other requests end here. The purchase type defaults to
        // TYPE_BUY when the player sends none.
        if (requestCode != REQUEST_PLAYER_EPISODES || resultCode != Activity.RESULT_OK) {
            return;
        }
        int type = data.getIntExtra("type_purchase", EpisodesAdapter.TYPE_BUY);
        // An info_movie extra means a single episode; otherwise the result must carry season_buy.
        if (data.hasExtra("info_movie")) {
            onBuyEpisode(data.getParcelableExtra("info_movie"), type);
        } else {
            SeasonBuy seasonBuy = data.getParcelableExtra("season_buy");
            ResponseChannel season = seasonBuy.getMovieResponse().getResponses();
            // The season is stored as a non-episode purchase before its prices are handled,
            // because the payment dialogs read it from the application.
            setPurchase(false, season.getMediaName(), season.getMediaID(), season.getFileID());
            // With points, the club price is stored without a confirm dialog and the payment
            // methods are fetched. Any other type shows the cash price for confirmation.
            if (type == EpisodesAdapter.TYPE_POINTS) {
                showSendPrices(seasonBuy.getPriceClubCinepolisResponse(), true);
                mDetailListener.getPaymentMethodListener();
            } else {
                showSendPrices(seasonBuy.getPriceEfectivoResponse(), false);
            }
        }
    }

    /**
     * The payment dialogs read what is bought from the application.
     */
    private void setPurchase(boolean episode, String name, String mediaId, String fileId) {
        // The state lives on the application object, so it outlives this fragment. Each call
        // resets the coupon flag and overwrites the previous purchase.
        KlicApplication application = (KlicApplication) getActivity().getApplicationContext();
        application.setEpisode(episode);
        application.setNameMovie(name);
        application.setMediaId(mediaId);
        application.setFile(fileId);
        application.setHBO(isHBO);
        application.setCoupon(false);
    }

    @Override
    public void onBuyEpisode(GetInfoMovie info, int type) {
        // Without a logged-in user, nothing is stored or requested.
        if (!mUserLocalRepository.isUserLogged()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        info.setTypeStreaming("dash");
        // Stored before getPrices so that showSendPrices finds the episode's name for the confirm
        // dialog.
        setPurchase(true, info.getEpisode().getMediaName(), info.getEpisode().getMediaId(),
                info.getEpisode().getFiles().getWeb().getFileId());
        ((KlicApplication) getActivity().getApplicationContext()).setInfoMovie(info);
        // The payment type string is "club cinepolis" for TYPE_POINTS and "efectivo" for any other
        // type.
        mDetailListener.getPrices(Integer.parseInt(info.getEpisode().getMediaId()),
                type == EpisodesAdapter.TYPE_POINTS ? "club cinepolis" : "efectivo");
    }

    /**
     * The first price of what is being bought is confirmed and paid in the payment dialogs; with
     * club points the payment methods come next, in showPaymentMethods.
     */
    @Override
    public void showSendPrices(GetPriceResponse getPriceResponse, boolean isClubCinepolis) {
        // With no prices, nothing is stored and no dialog opens.
        if (getPriceResponse.getResponseList().isEmpty()) {
            return;
        }
        ResponsePrice price = getPriceResponse.getResponseList().get(0);
        // A case-sensitive match: a label containing "Renta" is a rental, and any other label is a
        // purchase.
        int typePurchase = price.getButtonLabel().contains("Renta") ? PaymentOptionsFragment.RENTA : PaymentOptionsFragment.COMPRA;
        KlicApplication application = (KlicApplication) getActivity().getApplicationContext();
        application.setDataPayment(new DataPayment(false, price.getPpv(), typePurchase, price.getPrice()));
        application.setTypeCompra(typePurchase);
        // With club points no dialog opens here; the payment-method step handles that path.
        if (!isClubCinepolis) {
            ConfirmMovieDialog.newInstance(application.getNameMovie(), price.getButtonLabel())
                    .show(getActivitySupportFragmentManager(), ConfirmMovieDialog.class.getName());
        }
    }

    @Override
    public void showPaymentMethods(GetPaymentMethodResponse getPaymentMethodResponse) {
        boolean isClubCinepolis = false;
        // One method of type CLUBCINEPOLIS is enough. The loop keeps scanning, but the flag stays
        // true.
        for (PaymentMethodListResponse.Response.MethodsItem item : getPaymentMethodResponse.getResponse().getMethodsList()) {
            if (item.getType().equals(CLUBCINEPOLIS)) {
                isClubCinepolis = true;
            }
        }
        if (isClubCinepolis) {
            // The user's methods go to the picker as JSON, with false as the second argument.
            PaymentGetClubCinepolisDialog.newInstance(new Gson().toJson(getPaymentMethodResponse.getResponse().getMethodsList()), false)
                    .show(getActivitySupportFragmentManager(), PaymentGetClubCinepolisDialog.class.getName());
        } else {
            PaymentAddClubCinepolis paymentAddClubCinepolis = new PaymentAddClubCinepolis();
            // When none of the methods is a club account, the add-club dialog opens with its club
            // flag set.
            paymentAddClubCinepolis.setClubCinepolis(true);
            paymentAddClubCinepolis.show(getActivitySupportFragmentManager(), PaymentAddClubCinepolis.class.getName());
        }
    }

    /**
     * An episode is downloaded once its URL and its download licence are in.
     */
    @Override
    public void onDownloadEpisode(GetInfoMovie info, int position) {
        // Only one download is tracked at a time. A second call before the chain ends replaces the
        // episode that the later steps use.
        mEpisodeDownload = info.getEpisode();
        mDetailListener.getUrlEpisodeDownload(mEpisodeDownload.getSlug(), mEpisodeDownload.getMediaId(), "dash", "AUTO");
    }

    @Override
    public void showSendUrl(String url) {
        mUrlDownload = url;
        // The licence request uses the episode's web file ID together with the URL just received.
        mDetailListener.getMediaDownloadLicenseLink(mEpisodeDownload.getFiles().getWeb().getFileId(), url, mEpisodeDownload.getMediaId());
    }

    @Override
    public void showSendSec(int idSec) {
        // The download is built from the episode and URL stored in the two earlier steps, using
        // the episode's 538x377 picture.
        VirtuosoUtilKt.downloadItem(getActivity(), new Virtuoso(getActivity()), new DownloadBriridor(
                mEpisodeDownload.getMediaName(), mEpisodeDownload.getSlug(), mEpisodeDownload.getPictures().getP538X377(),
                mUrlDownload, mEpisodeDownload.getMediaId(), false, true));
    }

    /**
     * Downloaded and queued episodes are played and managed in the downloads list.
     */
    @Override
    public void onPlayOfflineEpisode(GetInfoMovie info, int position) {
        // Position and id are ignored; both actions open the downloads screen.
        startActivity(new Intent(getActivity(), DescargaActivity.class));
    }

    @Override
    public void onProgressClick(View v, int position, int id) {
        startActivity(new Intent(getActivity(), DescargaActivity.class));
    }

    @Override
    public void onShowAlerSoloWifi() {
        // Shows the Wi-Fi-only notice as an error snackbar.
        showMessageError(getString(R.string.solo_wifi));
    }

    @Override
    public void onSendFirstEpisode(GetInfoMovie info) {
    }

    @Override
    public void onSendPositionProgress(int position) {
    }
    // endregion
}
