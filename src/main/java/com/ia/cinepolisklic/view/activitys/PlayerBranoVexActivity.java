/*
 * Plays a movie or trailer in a full-screen landscape player view. The title, IDs, quality,
 * language and the JSON channel info are read from the launching intent, and the same extras
 * bundle then opens the player. Progress callbacks drive one-time audio and subtitle selection and
 * periodic media marks through the presenter. Errors show a retry snackbar or reopen the stream.
 * Quality picks and cast connections ask the presenter for a new URL: showSendUrlQuality reopens
 * it locally, while showSendUrl and showAuthorize load it on the cast device and hand over to
 * expanded controls. Conviva sessions start on each open and hear about background and foreground
 * switches.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.StreamingEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.conviva.ConvivaAnalyticsSession;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.conviva.api.ConvivaException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.chromecast.ExpandedControlsActivity;
import com.ia.cinepolisklic.conviva.ContentMetadataModel;
import com.ia.cinepolisklic.conviva.ConvivaSessionManager;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.AuthorizeResponse;
import com.ia.cinepolisklic.model.movie.MediaMovie;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;
import com.ia.cinepolisklic.presenters.player.PlayerContract;
import com.ia.cinepolisklic.presenters.player.PlayerPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.Quality;
import com.ia.cinepolisklic.view.dialogs.player.SettingsDialog;
import com.ia.cinepolisklic.view.utils.StyleBuilder;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own view provider, player and streaming listener, presenter view and dialog
 * listener, so every callback reads and writes the same fields.
 */
public class PlayerBranoVexActivity extends BaseActivity implements PlayerViewProvider, PlayerListener,
        PlayerContract.View,
        SettingsDialog.OnSubtitlesListener, Quality.OnSelectItemListener, StreamingEventListener {

    private static final String TAG = PlayerBranoVexActivity.class.getName();

    @BindView(R.id.player_view)
    PlayerView playerView;

    @BindView(R.id.player_controls)
    PlayerControllerView controls;

    @BindView(R.id.progress_bar)
    PlayerControllerProgressBar progressBar;

    @BindView(R.id.quality)
    ImageView quality;

    @BindView(R.id.title)
    TextView titleLabel;

    /**
     * Created with the activity, so its delayed runnables run on the thread that built the
     * activity; it is used only to re-hide the system bars.
     */
    private final Handler handler = new Handler();

    private Toolbar toolbar;
    private boolean isHBO;
    /**
     * Becomes true after the first progress callback, so setAudioSub picks tracks only once per
     * activity instance.
     */
    private boolean start;
    private boolean isSettings;
    private boolean isTrailer;
    private String fileId;
    private String mediaId;
    private String sec;
    private String title;
    /**
     * Preferred audio language: "en" by default, overwritten from the extras and again by
     * changeAudio.
     */
    private String language = "en";
    private String genero;
    private String subGenero;
    private String videoUrl;
    private boolean isHD;
    /**
     * Index picked in the quality dialog, 0 to 3, mapped to a quality name in onSelectItem.
     */
    private int selectItemQuality;
    private String customDataHBO;
    private String keyIdUrlHBO;
    /**
     * Non-null while an error snackbar is showing; showMessageError then adds no second one, and
     * progress callbacks dismiss it and reset it to null.
     */
    private Snackbar snackbar;
    /**
     * Set true when a background event goes to Conviva, so onStart sends the foreground event only
     * after a matching background one.
     */
    private boolean stateChangeBackground;

    private PlayerContract.PlayerListener playerListener;
    private ResponseChannel responseChannel;
    private UserLocalData preferences;

    /**
     * License server placed in cast custom data for titles where isHBO is false.
     */
    private static final String LICENSE = ApiClient.stubUrl("https://lic.drmtoday.com/license-proxy-headerauth/drmtoday/RightsManager.asmx");
    private static final String MERCHANT = "MERCHANT_ID_PLACEHOLDER";

    private ConvivaAnalyticsSession convivaAnalyticsSession;
    private UserLocalRepository userLocalRepository;

    //HBO
    private String licenseHBO;
    /**
     * Token from the authorize response, sent to the cast receiver as tokenID in customDataPR.
     */
    private String tokenHBO;
    /**
     * Read from the extras and passed to Conviva as the authorization token tag.
     */
    private String tokenIDHBO;

    private CastContext mCastContext;
    /**
     * Current cast session, or null when none; loadRemoteMedia does nothing while it is null.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * A tap on the video only hides visible controls; it never shows them here.
     */
    @OnClick(R.id.player_view)
    public void onClickController() {
        if (controls.getVisibilityController().isVisible()) {
            controls.getVisibilityController().hide(true);
        }
    }

    @OnClick(R.id.quality)
    public void onClickQuality(View view) {
        Quality quality = new Quality();
        quality.setListener(this);
        quality.show(getSupportFragmentManager(), Quality.class.getName());
    }

    @OnClick(R.id.togglePlay)
    public void onClicktogglePlay(View view) {
        // Plain toggle on the controller state: playing pauses, anything else calls play.
        if (playerView.getPlayerController().isPlaying()) {
            playerView.getPlayerController().pause();
        } else {
            playerView.getPlayerController().play();
        }
    }

    @Override
    public void initView() {
        // initGetExtras must run first, because Pinpoint, the toolbar title, Conviva and the isHBO
        // check all read fields it fills.
        super.initView();
        initGetExtras();
        registerAttributesPinPoint();
        initPreferences();
        setupToolbarConfig();
        initPlayer();
        initFirebaseAnalytics();
        setupCastListener();
        // The cast listener is built here, but it is registered only in onResume.
        mCastContext = CastContext.getSharedInstance(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        playerView.getPlayerController().addPlayerListener(this);
        initConviva();
        playerView.getPlayerController().addStreamingEventListener(this);
        // isHBO stays false if reading the extras failed before the distributor check.
        if (isHBO) {
            modifierRequest();
            quality.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the field into a final local so the request modifier keeps the value it had at
     * install time. For a license request, it sends the custom data as a header with line feeds
     * removed, since HTTP header values cannot hold line breaks; for example "ab\ncd" becomes
     * "abcd". Empty custom data, which is the default, adds no header.
     */
    private void modifierRequest() {
        final String customDataHBO = this.customDataHBO;
        playerView.getPlayerController().addRequestModifier(request -> {
            // Request type 4: license request
            if (request.type == 4 && !customDataHBO.isEmpty()) {
                request.headers.put("dt-custom-data", customDataHBO.replace("\n", ""));
            }
            return request;
        });
    }

    /**
     * Only started and resumed sessions do anything; the other callbacks are empty.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {

            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {

            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {

            }

            @Override
            public void onSessionStarting(CastSession session) {

            }

            @Override
            public void onSessionEnding(CastSession session) {

            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            // Pauses local playback and asks the presenter for an "mss" URL at "AUTO" quality,
            // flagged by the distributor check. showSendUrl and showAuthorize are the callbacks
            // that load a returned URL on the cast device.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                playerView.getPlayerController().pause();
                playerListener.getUrlMovie(responseChannel.getMetas().getSlug(),
                        responseChannel.getMediaID(), "mss", "AUTO",
                        responseChannel.getTags().getDistribuidor().equals("HBO"));
                // Rebuilds the options menu, which runs onCreateOptionsMenu again.
                invalidateOptionsMenu();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the player lifecycle on every start, because onStop releases the player.
        playerView.getLifecycleDelegate().start(this);
        if (convivaAnalyticsSession != null) {
            // The foreground event goes out only when a Conviva session exists and a background
            // event was sent earlier.
            if (stateChangeBackground) {
                changeBackground(false);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_player_branovex;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Landscape is forced on each resume; the back paths switch to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        playerView.getLifecycleDelegate().resume();
        // Added here and removed in onPause, so cast session callbacks arrive only while the
        // screen is in the foreground.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerView.getLifecycleDelegate().releasePlayer(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.getPlayerController().pause();
        }
        if (convivaAnalyticsSession != null) {
            // Reports the background switch, which also sets stateChangeBackground for the next
            // onStart.
            changeBackground(true);
        }
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Example: true sets the flag and sends "UI Application Did Enter Background Notification"; a
     * later onStart passes false, which sends the foreground event and clears the flag. The flag
     * is updated even when the client is null and nothing is sent. A ConvivaException is only
     * printed.
     */
    private void changeBackground(boolean state) {
        int sessionKey = convivaAnalyticsSession.getSessionKey();
        Map<String, Object> pause = new HashMap<String, Object>();
        stateChangeBackground = state;
        if (stateChangeBackground) {
            pause.put("Event", "UI Application Did Enter Background Notification");
        } else {
            pause.put("Event", "UI Application Will Enter Foreground Notification");
        }
        try {
            if (convivaAnalyticsSession.getClient() != null) {
                convivaAnalyticsSession.getClient().sendCustomEvent(sessionKey, "", pause);
            }
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_player, menu);
        // Trailers hide the first two items of the base_player menu and the quality button.
        if (isTrailer) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            quality.setVisibility(View.GONE);
        }
        // Connects the menu's media route item to Google Cast so the cast button can start a
        // session.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The settings dialog reads tracks from the player view and reports back through
            // changeSubtitles and changeAudio.
            case R.id.action_settings:
                isSettings = true;
                SettingsDialog settings = SettingsDialog.newInstance(playerView);
                settings.setListener(this);
                settings.show(getSupportFragmentManager(), SettingsDialog.class.getName());
                break;
            case R.id.media_route_menu_item:
                // Pauses local playback when the cast button is tapped, before any session
                // connects.
                playerView.getPlayerController().pause();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public IPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void changeSubtitles(SubtitlesStyle style) {
        playerView.getPlayerController().setSubtitlesStyle(style);
    }

    /**
     * Only stores the language. The track itself is chosen in setAudioSub, which acts only once.
     */
    @Override
    public void changeAudio(AudioTrack audioTrack) {
        language = audioTrack.getLanguage();
    }

    /**
     * 0 requests "AUTO", 1 "ALTA", 2 "MEDIA" and 3 "BAJA", always as "dash" with the HD flag; any
     * other index requests nothing. showSendUrlQuality is the callback that reopens the player
     * with the returned URL.
     */
    @Override
    public void onSelectItem(int item) {
        selectItemQuality = item;
        switch (item) {
            case 0:
                playerListener.getUrlMovieQuality(responseChannel.getMetas().getSlug(),
                        responseChannel.getMediaID(), "dash", "AUTO", isHD);
                break;
            case 1:
                playerListener.getUrlMovieQuality(responseChannel.getMetas().getSlug(),
                        responseChannel.getMediaID(), "dash", "ALTA", isHD);
                break;
            case 2:
                playerListener.getUrlMovieQuality(responseChannel.getMetas().getSlug(),
                        responseChannel.getMediaID(), "dash", "MEDIA", isHD);
                break;
            case 3:
                playerListener.getUrlMovieQuality(responseChannel.getMetas().getSlug(),
                        responseChannel.getMediaID(), "dash", "BAJA", isHD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean b) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {

    }

    @Override
    public void onDurationChanged(long durationMs) {

    }

    @Override
    public void onFullyBuffered() {

    }

    @Override
    public void onSeekTo(long l) {

    }

    @Override
    public void onError(@NonNull BranovexPlayerException e) {
        onErrorPlayer(e);
    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {
        // Only the Finished state closes the activity; all other states are ignored.
        if (state != PlayerController.State.Preparing) {
            if (state != PlayerController.State.Buffering && state == PlayerController.State.Finished) {
                finish();
            }
        }
    }

    @Override
    public void onPlaybackPositionChanged(long positionMs) {
        // Kept as whole seconds, including for trailers, so a cast start resumes from here.
        sec = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(positionMs));
        if (!isTrailer) {
            setAudioSub();
            // Example: at 30500 ms the value is 30 s, so both the 10 s play mark and the 30 s
            // stream mark are sent; at 20 s only the play mark is sent.
            if (TimeUnit.MILLISECONDS.toSeconds(positionMs) % 10 == 0) {
                playerListener.MediaMark("" + TimeUnit.MILLISECONDS.toSeconds(positionMs), mediaId, fileId,
                        "play");
            }
            if (TimeUnit.MILLISECONDS.toSeconds(positionMs) % 30 == 0) {
                playerListener.mediaMarkApiStream(mediaId, fileId);
            }
            // Progress means playback recovered, so a pending error snackbar is removed and the
            // next error can show a new one.
            if (snackbar != null) {
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }
        }
    }

    @Override
    public void onSeekRangeChanged(long startMs, long endMs) {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaLoadDataBytesOffset, long mediaLoadDataBytesTo, int bitrateEstimate, int flags) {

    }

    @Override
    public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaLoadDataBytesOffset, long mediaLoadDataBytesTo, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int flags, int bitrateEstimate) {

    }

    @Override
    public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaLoadDataBytesOffset, long mediaLoadDataBytesTo, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int flags, int bitrateEstimate) {

    }

    @Override
    public void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long mediaLoadDataBytesOffset, long mediaLoadDataBytesTo, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, int flags, int bitrateEstimate) {

    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaLoadDataBytesOffset, long mediaLoadDataBytesTo) {

    }

    @Override
    public void showSendUrl(String url) {
        showCastVideo(url);
    }

    @Override
    public void showSendUrlNextEpisode(PlayerPresenter.EpisodeInfo episodeInfo) {

    }

    @Override
    public void showSendUrlQuality(String url) {
        newQualityChange(url);
    }

    @Override
    public void showSendMediaMovie(MediaMovie mediaMovie, String urlPlayer) {

    }

    /**
     * Stores the license URL and token before loading, because buildMediaInfo reads them for isHBO
     * titles.
     */
    @Override
    public void showAuthorize(AuthorizeResponse response) {
        licenseHBO = response.getPlaybackCtx().getLicenseURL();
        tokenHBO = response.getAuthzResponse().getToken();
        showCastVideo(response.getPlaybackCtx().getContentURL());
    }

    @Override
    public void showSendSeasonBuy(SeasonBuy seasonBuy) {

    }

    @Override
    public void showProgressIndicator(Boolean isVisible) {

    }

    @Override
    public void showMessageError(String message) {

    }

    /**
     * Intent.getExtras returns a copy, so the saved state and the new URL under INTENT_URL stay in
     * this bundle and do not reach getIntent(), which the retry action reuses. The player is
     * released before reopening, and Conviva starts a new session for the new stream. A failed
     * open is only logged.
     */
    private void newQualityChange(String url) {
        Bundle extras = getIntent().getExtras();
        playerView.getPlayerController().saveState(extras);
        playerView.getPlayerController().release();
        extras.putString("INTENT_URL", url);
        try {
            playerView.getPlayerController().open(extras);
            initConviva();
        } catch (Exception e) {
            Log.e(TAG, "Error re-opening stream: " + e, e);
        }
    }

    private void initGetExtras() {
        // This screen reads its own keys and info_movie before the player opens from the full
        // extras bundle, so they are set even if open throws. Any exception, such as an
        // unparsable info_movie, stops reading at that point. Later fields keep their defaults,
        // and an indefinite snackbar shows the message. Defaults for absent keys: language "en",
        // custom_data "", is_hd false, select_item_quality 0.
        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        if (getIntent() != null) {
            try {
                final Bundle args = getIntent().getExtras();
                title = args.getString("title");
                customDataHBO = args.getString("custom_data", "");
                tokenIDHBO = args.getString("token_id_hbo");
                isTrailer = args.getBoolean("trailer");
                videoUrl = args.getString("INTENT_URL");
                final long playPosition = args.getLong("INTENT_POSITION_TO_PLAY", -1);
                final boolean autoPlay = args.getBoolean("INTENT_START_PLAYING", true);
                mediaId = args.getString("media_id");
                fileId = args.getString("file_id");
                language = args.getString("language", "en");
                selectItemQuality = args.getInt("select_item_quality");
                genero = args.getString("genero");
                subGenero = args.getString("sub_genero");
                isHD = args.getBoolean("is_hd", false);
                responseChannel = new Gson().fromJson(args.
                        getString("info_movie"), ResponseChannel.class);
                playerView.getPlayerController().open(args);
                isHBO = responseChannel.getTags().getDistribuidor().equals("HBO");
            } catch (Exception e) {
                Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
                Snackbar.make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            Snackbar.make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * The back icon switches to portrait before going back; the title is null if reading the
     * extras failed early.
     */
    protected void setupToolbarConfig() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);

            toolbar.setNavigationOnClickListener(view -> {
                PlayerBranoVexActivity.this.setRequestedOrientation(ActivityInfo
                        .SCREEN_ORIENTATION_PORTRAIT);
                PlayerBranoVexActivity.this.onBackPressed();
            });
        setTitleToolbar(title);
    }

    private void setTitleToolbar(String title) {
        titleLabel.setText(title);
    }

    private void initPlayer() {
        // The presenter receives this activity as its view, so its results come back through the
        // show methods below.
        playerListener = new PlayerPresenter(this, this,
                Injection.provideTvPapiRepository(),
                Injection.provideApiStreamRepository(),
                Injection.provideMovieMultimediaRepository(),
                Injection.provideHBORepository());
        controls.bind(playerView);
        progressBar.bind(playerView.getPlayerController());
        hideSystemControls();
        // Whenever the navigation bar becomes visible, meaning the hide flag is clear, it is
        // hidden again after a delay.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                delayedHideSystemControls();
            }
        });
    }

    private void initFirebaseAnalytics() {
        FirebaseAnalyticsKlic firebaseAnalyticsKlic = FirebaseAnalyticsKlic.newInstance(this);
        firebaseAnalyticsKlic.screenEvent(ConstantsFirebaseAnalytics.Screens.VER_PELICULA);
    }

    private void delayedHideSystemControls() {
        // Hides again after 3000 ms; each call queues its own runnable.
        handler.postDelayed(() -> {
            hideSystemControls();
        }, 3000L);
    }

    private void hideSystemControls() {
        // Sticky immersive mode lets a swipe reveal the bars briefly without clearing the hide
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void onErrorPlayer(BranovexPlayerException exception) {
        if (!isTrailer) {
            // Sends the last known position; sec is null if no progress callback has arrived yet.
            playerListener.MediaMark(sec, mediaId, fileId, "play");
        }
        // Type 7 shows the loading-failure message and type 19 the DRM message, each with a retry.
        // Type 22 reopens the stream from a freshly saved state, with the loading-failure message
        // if that fails. All other types get no further handling here.
        int errorType = exception.getType();
        if (errorType != BranovexPlayerException.TYPE_MANIFEST_LOADING_FAILED) {
            if (errorType != BranovexPlayerException.TYPE_DRM_KEY_DOWNLOAD_ERROR) {
                // Reopen the stream from the saved state
                if (errorType == BranovexPlayerException.TYPE_BEHIND_LIVE_WINDOW) {
                    Bundle state = new Bundle();
                    playerView.getPlayerController().saveState(state);
                    playerView.getPlayerController().release();
                    try {
                        playerView.getPlayerController().open(state);
                    } catch (Exception e) {
                        Log.e(TAG, "Error re-opening stream: " + e, e);
                        showMessageError(R.string.loading_faild_error_player);
                    }
                }
            } else {
                showMessageError(R.string.drm_error_player);
            }
        } else {
            showMessageError(R.string.loading_faild_error_player);
        }
    }

    /**
     * Shows at most one indefinite snackbar while the field is non-null. Retry finishes this
     * screen and starts it again with the original intent, so every extra is read anew.
     */
    private void showMessageError(int resource) {
        if (snackbar == null) {
            snackbar = Snackbar.make(playerView, getString(resource), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.reintentar, (view) -> {
                        finish();
                        startActivity(getIntent());
                    });
            snackbar.show();
        }
    }

    private void showCastVideo(String url) {
        // Example: sec "125" starts the cast at 125 s, passed on as 125000 ms; before any progress
        // the start is 0.
        loadRemoteMedia(sec == null ? 0 : Integer.parseInt(sec), true, isTrailer, url);
    }

    /**
     * Returns quietly when there is no session or remote client. After load, the first status
     * update opens the expanded controls, removes this listener and closes the player screen.
     */
    private void loadRemoteMedia(int position, boolean autoPlay, boolean isTrailer, String urlPlayer) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(PlayerBranoVexActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
                finish();
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });
        remoteMediaClient.load(buildMediaInfo(urlPlayer, isTrailer), autoPlay, position * 1000L);
    }

    /**
     * The customDataPR and licenseServer values depend on isHBO: the authorize token and license
     * URL, or a DRM config built from the user ID, domain ID and MERCHANT with the fixed LICENSE.
     * The IP is added only when non-null. If a JSON put fails, the error is logged and the partly
     * filled object is still sent.
     */
    private MediaInfo buildMediaInfo(String urlPlayer, boolean isTrailer) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, responseChannel.getMediaName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, responseChannel.getMetas().getNombreOriginal());
        movieMetadata.addImage(new WebImage(Uri.parse(responseChannel.getPictures().getmImageCartel())));
        movieMetadata.addImage(new WebImage(Uri.parse(responseChannel.getPictures().getImageChromeCast())));

        JSONObject customData = null;

        try {
            customData = new JSONObject();
            if (isHBO) {
                customData.put("customDataPR", String.format("tokenID=%s", tokenHBO));
                customData.put("licenseServer", licenseHBO);
            } else {
                customData.put("customDataPR", Utils.getDrmConfig(userLocalRepository.getUserId(),
                        String.valueOf(userLocalRepository.getUserDomainId()), MERCHANT));
                customData.put("licenseServer", LICENSE);
            }
            customData.put("fileId", responseChannel.getFileID());
            customData.put("mediaId", responseChannel.getMediaID());
            customData.put("udId", userLocalRepository.getUDID());
            customData.put("userId", userLocalRepository.getUserId());
            customData.put("sessionId", userLocalRepository.getUserDomainId());
            customData.put("email", userLocalRepository.getUserEmail());
            if (userLocalRepository.getIp() != null) {
                customData.put("ip", userLocalRepository.getIp());
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }
        String mediaType;
        // Trailers are cast as HLS ("application/x-mpegurl"), other titles as Smooth Streaming,
        // which matches the "mss" format requested on cast connect.
        if (isTrailer) {
            mediaType = "application/x-mpegurl";
        } else {
            mediaType = "application/vnd.ms-sstr+xml";
        }
        return new MediaInfo.Builder(urlPlayer)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .setContentType(mediaType)
                .setMetadata(movieMetadata)
                .setCustomData(customData)
                .build();
    }

    /**
     * On the first call only, switches audio to a track in the preferred language when the current
     * track differs; the Spanish subtitle track is selected if one exists. If several tracks
     * match, the last one wins. start is set true even when no track matched.
     */
    private void setAudioSub() {
        if (!start) {
            for (AudioTrack track : playerView.getPlayerController().getAudioTracks()) {
                if (!playerView.getPlayerController().getAudioTrack().getLanguage().equals(language)
                        && track.getLanguage().equals(language)) {
                    playerView.getPlayerController().setAudioTrack(track);
                }
            }
            for (SubtitleTrack track : playerView.getPlayerController().getSubtitleTracks()) {
                if (track.getLanguage().equals("es")) {
                    playerView.getPlayerController().setSubtitleTrack(track);
                }
            }
        }
        start = true;
    }

    private void initPreferences() {
        // The local repository instance is cast to UserLocalData because StyleBuilder needs that
        // type to build the saved subtitle style.
        preferences = (UserLocalData) UserInteractor.getUserLocalRepositoryInstance(this);
        StyleBuilder styleBuilder = new StyleBuilder(this, preferences);
        playerView.getPlayerController().setSubtitlesStyle(styleBuilder.createSubtitleStyle());
    }

    public int getSelectItemQuality() {
        return selectItemQuality;
    }

    /**
     * Needs responseChannel, mediaId, subGenero and the Conviva player component to be non-null;
     * it runs at startup and after each quality reopen.
     */
    private void initConviva() {
        convivaAnalyticsSession = playerView.getPlayerController().getComponent
                (ConvivaAnalyticsSession.class);
        AnalyticsMetaData analyticsMetaData =
                new AnalyticsMetaData(false, String.format("[%s] %s", responseChannel.getMediaID().trim(), title));
        convivaAnalyticsSession.start(playerView.getPlayerController(), analyticsMetaData);

        ContentMetadataModel contentMetadataModel = new ContentMetadataModel();
        ContentMetadataModel.Propiedades propiedades = new ContentMetadataModel.Propiedades();
        ContentMetadataModel.Tags tags = new ContentMetadataModel.Tags();

        // Only a sub-genre of exactly "Estrenos" gives "T"; any other value gives "F".
        if (subGenero.equals("Estrenos")) {
            tags.setIsEstrenos("T");
        } else {
            tags.setIsEstrenos("F");
        }
        tags.setContentId(mediaId.trim());
        tags.setGenre(genero);
        tags.setSubGenre(subGenero);
        tags.setStreamProtocol(isHD ? "HD" : "SD");
        tags.setPlayerVersion(PlayerSDK.getVersion());
        tags.setAffiliateId("KLIC");
        tags.setAuthorizationToken(tokenIDHBO);
        tags.setChannelCode("HBO");
        tags.setHouseId(responseChannel.getNetworkId());
        // The log ID has the form "KLIC_<userId>_<timestamp>", with the timestamp from Utils.
        tags.setLogId("KLIC" + "_" + userLocalRepository.getUserId() + "_" +
                Utils.getCurrentTimeStamp());
        tags.setTestDevice("FALSE");
        tags.setTimestamp(Utils.getCurrentTimeStamp());
        tags.setSubscriptionType("HBOVMVPD");
        tags.setFreeView("FALSE");
        if (isTrailer) {
            tags.setContentType("Trailer");
            // Example: mediaId " 42 " with title "Up" gives "[42][Trailer] Up" for a trailer and
            // "[42] Up" otherwise.
            propiedades.setAssetName(String.format("[%s][Trailer] %s", mediaId.trim(), title));
        } else {
            tags.setContentType("Movie");
            propiedades.setAssetName(String.format("[%s] %s",
                    mediaId.trim(), title));
        }
        propiedades.setStreamUrl(videoUrl);
        propiedades.setLive(false);
        propiedades.setDuration((int) Utils.getSeconds(responseChannel.getMetas().getDuracion()));
        // A logged-in viewer is identified by email; otherwise the application's Conviva device ID
        // is used.
        if (userLocalRepository.isUserLogged()) {
            propiedades.setViewerId(userLocalRepository.getUserEmail());
        } else {
            propiedades.setViewerId(((KlicApplication) getApplication()).getUDIDForConviva());
        }
        contentMetadataModel.setTags(tags);
        contentMetadataModel.setPropiedades(propiedades);
        contentMetadataModel.setPlayerVersion(PlayerSDK.getVersion());
        contentMetadataModel.setPlayerType("Branovex");

        ConvivaSessionManager convivaSessionManager = new ConvivaSessionManager(this, convivaAnalyticsSession);
        convivaSessionManager.start(playerView.getPlayerController(), analyticsMetaData);
        convivaSessionManager.updateConvivaSession(playerView.getPlayerController(),
                contentMetadataModel, responseChannel.getTags().getDistribuidor().equals("HBO"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the player controller when the activity ends.
        playerView.getPlayerController().destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Portrait is requested after the back navigation has run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Records the viewed media name as the "viewMovie" Pinpoint attribute and pushes the endpoint
     * profile; it reads responseChannel, so it must run after initGetExtras.
     */
    private void registerAttributesPinPoint() {
        final TargetingClient targetingClient;
        KlicApplication application = (KlicApplication) this.getApplicationContext();
        targetingClient = application.getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("viewMovie", Collections.singletonList(responseChannel.getMediaName()));
        targetingClient.updateEndpointProfile();
    }
}
