package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.Virtuoso;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.gson.Gson;
import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.briridor.DownloadBriridor;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.GetPriceResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.presenters.detail.DetailActivityContract;
import com.ia.cinepolisklic.presenters.detail.DetailActivityPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.introapp.IntroDownloadDialog;
import com.ia.cinepolisklic.view.fragments.DetailFragment;
import com.ia.cinepolisklic.view.fragments.PaymentOptionsFragment;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.utils.UtilsNetwork;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Date;

/**
 * Detail of a movie, series or live event, opened with media_id or with its slug as reference.
 * Playing goes through the concurrency, region and licence checks before the player opens; a
 * title that can't be played yet shows its payment options, and one that can is also offered for
 * download. DetailFragment below shows the tabs, ratings, episodes and related titles.
 */
public class DetailMovieActivity extends BaseActivity implements DetailActivityContract.View {

    private static final String MERCHANT = "example-merchant";
    private static final String TRAILER = "trailer";

    @BindView(com.cinepolis.klic.R.id.loading)
    LinearLayout mLoading;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.image_detail)
    ImageView mImageDetail;
    @BindView(R.id.image_cartel)
    ImageView mImageCartel;
    @BindView(R.id.text_clasificacion)
    TextView mTextClasificacion;
    @BindView(R.id.text_year)
    TextView mTextYear;
    @BindView(R.id.text_duracion)
    TextView mTextDuracion;
    @BindView(R.id.text_idioma)
    TextView mTextIdioma;
    @BindView(R.id.text_subtitulado)
    TextView mTextSubtitulado;
    @BindView(R.id.text_pais)
    TextView mTextPais;
    @BindView(R.id.btn_play)
    ImageView mBtnPlay;
    @BindView(R.id.loading_image)
    FrameLayout mLoadingImage;
    @BindView(R.id.detail_content)
    CoordinatorLayout mContent;
    @BindView(R.id.fragment_container)
    FrameLayout mFrameContainer;
    @BindView(R.id.text_timer)
    TextView mTextTimer;
    @BindView(R.id.content_buttons_play)
    LinearLayout contentButtonsPlay;
    @BindView(R.id.circularprogressbar)
    CircularProgressBar circularProgressBar;
    @BindView(R.id.text_1_download)
    TextView text_1_download;
    @BindView(R.id.text_2_download)
    TextView text_2_download;
    @BindView(R.id.play_online)
    LinearLayout playOnline;
    @BindView(R.id.play_offline)
    LinearLayout playOffline;
    @BindView(R.id.play_download)
    LinearLayout playDownload;
    @BindView(R.id.downloader)
    LinearLayout downloader;
    @BindView(R.id.image_download)
    ImageView imageDownload;
    @BindView(R.id.percentage)
    TextView percentage;
    @BindView(R.id.content_progress)
    RelativeLayout contentProgree;
    @BindView(R.id.text_title)
    TextView title;
    @BindView(R.id.text_genero)
    TextView genero;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.collapse_commonview_header)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.image_content)
    RelativeLayout imageContent;
    @BindView(com.cinepolis.klic.R.id.network_error_layout)
    ConstraintLayout networkErrorLayout;
    @BindView(R.id.server_error_layout)
    ConstraintLayout serverErrorLayout;
    @BindView(com.cinepolis.klic.R.id.networkRetryBtn)
    Button netRetryBtn;
    @BindView(com.cinepolis.klic.R.id.serverRetryBtn)
    Button servRetryBtn;
    @BindView(com.cinepolis.klic.R.id.networkMessageError)
    TextView netMessage;
    @BindView(com.cinepolis.klic.R.id.serverMessageError)
    TextView servMessage;

    private DetailActivityContract.DetailListener mDetailListener;
    private UserLocalRepository mUserLocalRepository;
    private ResponseChannel mInfoMovie;
    private String mMediaId;
    private String mReference;
    private String mFile;
    private String mUrl;
    private String mQuality;
    private boolean isMovie;
    private boolean isPlay;
    private boolean isLive;
    private boolean isHBO;
    private boolean isHD;
    private boolean isFavorite;
    /**
     * Set while the URL being fetched is for a download rather than for playing.
     */
    private boolean isDownload;

    @Override
    protected int getLayout() {
        return R.layout.activity_detail_movie;
    }

    @Override
    public void initView() {
        super.initView();
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        mMediaId = getIntent().getStringExtra("media_id");
        mReference = getIntent().getStringExtra("reference");
        mQuality = getIntent().getStringExtra("quality");
        isPlay = getIntent().getBooleanExtra("play", false);

        getToolbar().setNavigationIcon(R.drawable.ic_back_yellow);
        getToolbar().setNavigationOnClickListener(view -> onBackPressed());

        mDetailListener = new DetailActivityPresenter(this, this,
                Injection.provideMovieMultimediaRepository(), Injection.provideTvPapiRepository(),
                Injection.provideVerizonRepository(), Injection.provideIpInfoRepository(),
                Injection.provideApiStreamRepository(), Injection.provideHBORepository());

        refreshLayout.setOnRefreshListener(this::getInfoMovie);
        netRetryBtn.setOnClickListener(view -> getInfoMovie());
        servRetryBtn.setOnClickListener(view -> getInfoMovie());
        mBtnPlay.setOnClickListener(view -> mDetailListener.getUrlMovie(mInfoMovie.getMetas().getSlug(), mMediaId, TRAILER, "AUTO"));
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.DETALLE_PELICULA);
        getInfoMovie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDetailListener.onDestroy();
    }

    private void getInfoMovie() {
        networkErrorLayout.setVisibility(View.GONE);
        serverErrorLayout.setVisibility(View.GONE);
        // A media id is asked for as such; otherwise the reference is the title's slug.
        if (mMediaId != null) {
            mDetailListener.getInfoMovie(mMediaId, true);
        } else {
            mDetailListener.getInfoMovie(mReference, false);
        }
    }

    public String getFile() {
        return mFile;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * The live event's start, as the catalogue gives it.
     */
    public String getStartPlayLive() {
        return mInfoMovie.getMetas().getLiveStartTime();
    }

    @Override
    public void showSendInfoMovie(GetMovieResponse getMovieResponse) {
        showProgressIndicator(false);
        mInfoMovie = getMovieResponse.getResponses();
        mMediaId = mInfoMovie.getMediaID();
        mFile = mInfoMovie.getFileID();
        isLive = mInfoMovie.getMetas().isLive(mInfoMovie.getMetas());
        isHBO = mInfoMovie.isHBO(mInfoMovie.getTags());
        // A title that has a type knows its kind; the caller's is_movie counts only for one without.
        isMovie = mInfoMovie.getType().isEmpty() ? getIntent().getBooleanExtra("is_movie", true) : ResponseChannel.isMovie(mInfoMovie);

        // The payment screens read the title from the application.
        KlicApplication application = (KlicApplication) getApplicationContext();
        application.setFile(mFile);
        application.setMediaId(mMediaId);
        application.setNameMovie(mInfoMovie.getMediaName());
        application.setHBO(isHBO);
        application.setEpisode(false);

        title.setText(mInfoMovie.getMediaName());
        genero.setText(mInfoMovie.getTags().getGenre());
        mTextYear.setText(mInfoMovie.getMetas().getAno());
        mTextDuracion.setText(mInfoMovie.getMetas().getDuracion());
        mTextClasificacion.setText(mInfoMovie.getTags().getClasificacion());
        mTextIdioma.setText(mInfoMovie.getTags().getAudioVersion());
        mTextSubtitulado.setText(mInfoMovie.getTags().getSubtitles());
        mTextPais.setText(mInfoMovie.getTags().getPais());
        mBtnPlay.setVisibility(ResponseChannel.isTrailer(mInfoMovie) ? View.VISIBLE : View.GONE);
        GlideApp.with(this).load(mInfoMovie.getPictures().getmImageDetail()).centerCrop().into(mImageDetail);
        GlideApp.with(this).load(mInfoMovie.getPictures().getmImageCartel())
                .placeholder(R.drawable.ic_cartel_generico).into(mImageCartel);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_detail, DetailFragment.newInstance(new Gson().toJson(mInfoMovie), isMovie))
                .commit();

        mDetailListener.canPlay(Integer.parseInt(mMediaId));
        if (mUserLocalRepository.isUserLogged()) {
            mDetailListener.getFavorites(Integer.parseInt(mMediaId));
        }
        if (isLive) {
            mDetailListener.getDateLocal();
        }
    }

    /**
     * Called by DetailFragment with the cash prices of a title that can't be played yet.
     */
    public void showPaymentOptions(GetPriceResponse prices) {
        mFrameContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PaymentOptionsFragment.newInstance(new Gson().toJson(prices),
                        mInfoMovie.getMediaName(), mMediaId, isLive,
                        isLive ? mInfoMovie.getMetas().getLiveURL() : null, isHBO, new Gson().toJson(mInfoMovie)))
                .commit();
    }

    @Override
    public void showPlayButton(boolean allowed) {
        showProgressIndicator(false);
        contentButtonsPlay.setVisibility(allowed ? View.VISIBLE : View.GONE);
        if (!allowed) {
            return;
        }
        mFrameContainer.setVisibility(View.GONE);
        mDetailListener.isHD(mFile);
        if (!isLive && !isHBO) {
            playDownload.setVisibility(View.VISIBLE);
            showDownloadState();
            if (!mUserLocalRepository.isIntroDownload()) {
                mUserLocalRepository.saveIntroDownload(true);
                new IntroDownloadDialog().show(getSupportFragmentManager(), IntroDownloadDialog.class.getName());
            }
        }
        // Opened again after a purchase with "play": playback starts right away.
        if (isPlay) {
            isPlay = false;
            onPlayDownloader(playOnline);
        }
    }

    /**
     * A download of this title already queued shows its progress, a finished one the offline
     * play button.
     */
    private void showDownloadState() {
        IAsset asset = VirtuosoUtilKt.getVirtuosoAsset(new Virtuoso(this).getAssetManager(), mInfoMovie.getMetas().getSlug());
        if (asset == null) {
            return;
        }
        playDownload.setVisibility(View.GONE);
        if (asset.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE) {
            playOffline.setVisibility(View.VISIBLE);
        } else {
            downloader.setVisibility(View.VISIBLE);
            circularProgressBar.setProgress((float) (asset.getFractionComplete() * 100));
            percentage.setText(String.valueOf((int) (asset.getFractionComplete() * 100)));
        }
    }

    @Override
    public void showNoLogged() {
        contentButtonsPlay.setVisibility(View.GONE);
    }

    @Override
    public void showSendIsHD(boolean isHD) {
        this.isHD = isHD;
    }

    @Override
    public void showFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        invalidateOptionsMenu();
    }

    /**
     * The live event can be played from its start time on the server's clock; before it a timer
     * shows when it starts.
     */
    @Override
    public void showSendDateLocal(Date date) {
        Date start = Utils.parseDate(getStartPlayLive());
        boolean started = start == null || !date.before(start);
        playOnline.setEnabled(started);
        mTextTimer.setVisibility(started ? View.GONE : View.VISIBLE);
        mTextTimer.setText(Utils.getDayLive(getStartPlayLive()) + " " + Utils.getHrLive(getStartPlayLive()));
    }

    // region play
    @OnClick(R.id.play_online)
    public void onPlayDownloader(View view) {
        if (isLive) {
            mDetailListener.getTokenVerizonStreaming(mMediaId, "android");
        } else {
            mDetailListener.getMediaMark(mMediaId, mFile);
        }
    }

    @Override
    public void showGetMediaMark(boolean isPlay) {
        mDetailListener.ipInfo(mUserLocalRepository.getIp(), mMediaId);
    }

    @Override
    public void showIpInfo(boolean isAllowPlay) {
        if (isAllowPlay) {
            mDetailListener.getUrlMovie(mInfoMovie.getMetas().getSlug(), mMediaId, "dash", mQuality != null ? mQuality : "AUTO");
        } else {
            showMessageError(getString(R.string.detail_movie_no_disponible));
        }
    }

    @Override
    public void showSendUrl(String url, String typeStreaming) {
        if (isDownload) {
            isDownload = false;
            VirtuosoUtilKt.downloadItem(this, new Virtuoso(this), new DownloadBriridor(mInfoMovie.getMediaName(),
                    mInfoMovie.getMetas().getSlug(), mInfoMovie.getPictures().getmImageCartel(), url, mMediaId, isHD, false));
            playDownload.setVisibility(View.GONE);
            downloader.setVisibility(View.VISIBLE);
        } else if (TRAILER.equals(typeStreaming)) {
            // The trailer plays free, without the title's licence.
            mUrl = url;
            startActivity(playerIntent(0, null).putExtra("trailer", true));
        } else {
            mUrl = url;
            mDetailListener.getMediaLicenseLink(mFile, url, mMediaId, isHBO, url, false);
        }
    }

    @Override
    public void showSendSec(int sec) {
        startActivity(playerIntent(sec, getDrmConfig(mInfoMovie.getMetas().getSlug())));
    }

    @Override
    public void showSendMediaMovie(MediaMovie mediaMovie) {
        startActivity(putHBOExtras(playerIntent(mediaMovie.getSecs(), null), mediaMovie));
    }

    /**
     * The DRMtoday licence of a title or an episode, by its slug.
     */
    public DrmConfiguration getDrmConfig(String slug) {
        return new DrmTodayConfiguration.Builder(ApiClient.stubUrl("https://lic.drmtoday.com"), mUserLocalRepository.getUserId(),
                Utils.generateSessionId(), MERCHANT, slug, Drm.BestAvailable).get();
    }

    /**
     * HBO titles and episodes play with the licence URL and token of their authorization, and the
     * manifest's key id in the custom data.
     */
    public Intent putHBOExtras(Intent intent, MediaMovie mediaMovie) {
        String token = mediaMovie.getResponseBody().getAuthzResponse().getToken();
        return intent.putExtra("INTENT_DRM_CONFIGURATION", new DrmConfiguration(
                        mediaMovie.getResponseBody().getPlaybackCtx().getLicenseURL(), true, Drm.Widevine, null, null))
                .putExtra("custom_data", Utils.encodeBase64String(String.format(
                        "tokenID=%s|keyid=%s|operatorID=%s|countryID=mx", token, mediaMovie.getKeyId(), MERCHANT)))
                .putExtra("token_id_hbo", token);
    }

    private Intent playerIntent(int sec, DrmConfiguration drmConfiguration) {
        return new Intent(this, PlayerBranoVexActivity.class)
                .putExtra("INTENT_URL", mUrl)
                .putExtra("INTENT_DRM_CONFIGURATION", drmConfiguration)
                .putExtra("INTENT_POSITION_TO_PLAY", sec * 1000000L)
                .putExtra("INTENT_START_PLAYING", true)
                .putExtra("title", mInfoMovie.getMediaName())
                .putExtra("media_id", mMediaId)
                .putExtra("file_id", mFile)
                .putExtra("trailer", false)
                .putExtra("is_hd", isHD)
                .putExtra("genero", mInfoMovie.getTags().getGenre())
                .putExtra("sub_genero", mInfoMovie.getTags().getSubGenre())
                .putExtra("info_movie", new Gson().toJson(mInfoMovie));
    }

    @Override
    public void showSendUrlVerizon(String url, String tokenUrl, String drmUrl, boolean isDrm) {
        Intent intent = new Intent(this, PlayerLive.class)
                .putExtra("INTENT_URL", url)
                .putExtra("title", mInfoMovie.getMediaName())
                .putExtra("info_movie", new Gson().toJson(mInfoMovie));
        if (isDrm) {
            intent.putExtra("INTENT_DRM_CONFIGURATION", getDrmConfig(drmUrl));
        }
        startActivity(intent);
    }
    // endregion

    // region download
    /**
     * Downloads wait for Wi-Fi when the user asked for it, then need the server's permission.
     */
    @OnClick(R.id.play_download)
    public void onClickDownloader(View view) {
        if (mUserLocalRepository.getWifi() && !UtilsNetwork.isWifi(this)) {
            showMessageError(getString(R.string.solo_wifi));
        } else {
            mDetailListener.canDownload(mMediaId);
        }
    }

    @Override
    public void showCanDownload(boolean allowed) {
        if (allowed) {
            isDownload = true;
            mDetailListener.getUrlMovie(mInfoMovie.getMetas().getSlug(), mMediaId, "dash", mQuality != null ? mQuality : "AUTO");
        } else {
            showMessageError(getString(R.string.detail_movie_descarga_no_permitida));
        }
    }

    /**
     * The downloads list manages a queued download and plays a finished one.
     */
    @OnClick(R.id.circularprogressbar)
    public void onClickProgress(View view) {
        startActivity(new Intent(this, DescargaActivity.class));
    }

    @OnClick(R.id.play_offline)
    public void onClickPlayOffline(View view) {
        startActivity(new Intent(this, DescargaActivity.class));
    }
    // endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_detail, menu);
        menu.findItem(R.id.action_favorite).setIcon(isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    /**
     * The star adds the title to the user's list, or takes it out; a guest is sent to log in.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite && mInfoMovie != null) {
            if (!mUserLocalRepository.isUserLogged()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (isFavorite) {
                mDetailListener.removeFromFavorites(Integer.parseInt(mMediaId));
            } else {
                FirebaseAnalyticsKlic.newInstance(this).addToMyList(mInfoMovie.getMediaName());
                mDetailListener.addToFavorites(Integer.parseInt(mMediaId));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgressIndicator(Boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showMessageError(String error) {
        isDownload = false;
        Utils.showSnackbar(mContent, error).show();
    }

    /**
     * Before the title has loaded, errors take the whole screen with a retry button.
     */
    @Override
    public void showMessageErrorServer(String error) {
        if (mInfoMovie == null) {
            serverErrorLayout.setVisibility(View.VISIBLE);
            servMessage.setText(error);
        } else {
            showMessageError(error);
        }
    }

    @Override
    public void showMessageErrorNetWork(String error) {
        if (mInfoMovie == null) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            netMessage.setText(error);
        } else {
            showMessageError(error);
        }
    }
}
