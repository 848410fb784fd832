/*
 * Plays a live channel in a full-screen player and, once a Cast session connects, hands the stream
 * over to the Cast receiver. initView reads the launch extras, including a channel description
 * parsed into responseChannel. It then prepares the toolbar, controls and immersive mode,
 * registers a Cast session listener, and starts Firebase screen tracking and Conviva analytics.
 * Lifecycle callbacks are forwarded to the player's lifecycle delegate, and the Cast listener is
 * attached only between onResume and onPause. On a Cast connection the local player pauses, a
 * tokenised stream URL is requested, and that URL is loaded on the remote media client with DRM
 * custom data before the activity finishes.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.conviva.ConvivaAnalyticsSession;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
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
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.verizon.GetTokenRequest;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerLive extends BaseActivity implements PlayerViewProvider {

    /**
     * Passed to Utils.getDrmConfig as the merchant argument when the Cast custom data is built.
     */
    private static final String MERCHANT = "example-merchant";
    /**
     * Sent to the receiver as "licenseServer" in the Cast custom data, after passing through
     * ApiClient.stubUrl.
     */
    private static final String LICENSE = ApiClient.stubUrl("https://lic.drmtoday.com/license-proxy-headerauth/drmtoday/RightsManager.asmx");
    /**
     * Taken from PlayerBranoVexActivity, so log lines from this activity carry that class's name.
     */
    private static final String TAG = PlayerBranoVexActivity.class.getName();

    /**
     * Bound views are assigned by PlayerLive_ViewBinding and set back to null when it unbinds.
     */
    @BindView(R.id.player_view)
    PlayerView playerView;
    @BindView(R.id.player_controls)
    PlayerControllerView controls;
    @BindView(R.id.progress_bar)
    PlayerControllerProgressBar progressBar;
    @BindView(R.id.title)
    TextView titleLabel;
    @BindView(R.id.quality)
    ImageView quality;

    private Toolbar toolbar;

    /**
     * Created on the thread that builds the activity, so delayed hides of the system bars run on
     * that same thread.
     */
    private final Handler handler = new Handler();
    private String title;
    private String videoUrl;
    private boolean conviva;
    private MediaInfo selectedMedia;
    private CastContext mCastContext;
    /**
     * Holds the current Cast session, if any. It is read in initView and replaced whenever a
     * session starts or resumes; loadRemoteMedia does nothing while it is null.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private PlayerBranoVexActivity.PlaybackState mPlaybackState;
    private MenuItem mediaRouteMenuItem;
    private Snackbar snackbar;
    private UserLocalRepository userLocalRepository;
    private ResponseChannel responseChannel;
    private boolean controlsVisible;

    /**
     * Order matters: initGetExtras must run before setupToolbarConfig (title) and initConviva
     * (responseChannel, title, videoUrl). mCastContext must be set before onResume, which
     * registers the listener on it.
     */
    @Override
    public void initView() {
        super.initView();
        initGetExtras();
        setupToolbarConfig();
        initPlayer();
        setupCastListener();
        mCastContext = CastContext.getSharedInstance(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        initFirebaseAnalytics();
        initConviva();
    }

    /**
     * Only started and resumed sessions trigger a handover; every other session callback is
     * deliberately empty.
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

            // Pauses local playback so audio does not continue on the phone, and fetches a fresh
            // URL for the receiver. invalidateOptionsMenu then rebuilds the menu for the new
            // connection state.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                playerView.getPlayerController().pause();
                getUrlLive();
                invalidateOptionsMenu();
            }

        };
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_player_branovex_live;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle events go to the player's delegate so it can create and release its playback
        // resources together with the activity.
        playerView.getLifecycleDelegate().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.getLifecycleDelegate().resume();
        // The listener is registered here and removed in onPause, so Cast session events are
        // handled only while the activity is in the foreground.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback resources are released on every stop, so after onStop the delegate has to be
        // started again from onStart.
        playerView.getLifecycleDelegate().releasePlayer(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Checked because pausing touches the bound view, which is null once the bindings are
        // cleared.
        if (playerView != null) {
            playerView.getPlayerController().pause();
        }

        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // CastButtonFactory turns media_route_menu_item into the Cast route chooser button.
        getMenuInflater().inflate(R.menu.base_player_chivas_tv, menu);
        CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(),
                menu,
                R.id.media_route_menu_item
        );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Tapping the Cast button pauses local playback before the route chooser opens; the item
        // is still passed on to the superclass.
        if (item.getItemId() == R.id.media_route_menu_item) {
            playerView.getPlayerController().pause();
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public IPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * The whole bundle goes to the player controller first, and then title, stream URL and channel
     * JSON are read from it. Any exception on the way, such as a null bundle or JSON that Gson
     * cannot parse, is logged and shown in an indefinite Snackbar; later fields then stay null. If
     * "info_movie" is absent, Gson returns null for the null string, so responseChannel stays null
     * and initConviva skips analytics.
     */
    private void initGetExtras() {
        if (getIntent() != null) {
            try {
                final Bundle extras = getIntent().getExtras();
                playerView.getPlayerController().open(extras);
                title = extras.getString("title");
                videoUrl = extras.getString("INTENT_URL");
                Gson gson = new Gson();

                responseChannel = gson.fromJson(extras.getString("info_movie"), ResponseChannel.class);
            } catch (Exception e) {
                Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
                Snackbar.make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            Snackbar.make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * The back arrow forces portrait orientation before going back. The title must already be read
     * from the extras when this runs.
     */
    protected void setupToolbarConfig() {
        toolbar = getToolbar();


        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            onBackPressed();
        });
        setTitleToolbar(title);
    }

    private void setTitleToolbar(String title){
        titleLabel.setText(title);
    }

    /**
     * Binds the control overlay and progress bar to the player, then hides the system bars.
     * Whenever the navigation bar reappears, the bars are hidden again after a delay.
     */
    private void initPlayer() {
        quality.setVisibility(View.GONE);
        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        controls.bind(playerView);
        progressBar.bind(playerView.getPlayerController());
        hideSystemControls();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // Example: a swipe brings the bars back, the HIDE_NAVIGATION bit in visibility is
            // cleared, the masked value is 0, and a hide is scheduled 3000 ms later.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                delayedHideSystemControls();
            }
        });
    }

    private void delayedHideSystemControls() {
        handler.postDelayed(this::hideSystemControls, 3000);
    }

    private void hideSystemControls() {
        // Immersive sticky mode needs KitKat, so older versions get a fixed numeric flag instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // sticky mode, system bars hidden
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  // hide navigation bar
        }
    }

    /**
     * Tapping the content area only hides visible controls; it never shows them.
     */
    @OnClick(R.id.content_controller)
    public void onClickController() {
        if (controls.getVisibilityController().isVisible()) {
            controls.getVisibilityController().hide(true);
        }
    }

    @OnClick(R.id.presto_play_pause_button)
    public void onClicktogglePlay(View view) {
        if (playerView.getPlayerController().isPlaying()) {
            playerView.getPlayerController().pause();
        } else {
            playerView.getPlayerController().play();
        }
    }

    /**
     * Loads the stream from position 0 with autoplay and finishes straight after the request,
     * without waiting for a status update. If there is no session, nothing is loaded but the
     * activity still finishes.
     */
    private void showCastVideo(String url) {
        loadRemoteMedia(0, true, url);
        finish();
    }

    /**
     * Returns silently when there is no session or no remote media client. Otherwise it registers
     * a one-shot listener before calling load, so the first status update is not missed.
     */
    private void loadRemoteMedia(int position, boolean autoPlay, String url) {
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
                Intent intent = new Intent(PlayerLive.this, ExpandedControlsActivity.class);
                startActivity(intent);
                // The listener removes itself so that later status updates do not open more
                // expanded-controls screens.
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
        remoteMediaClient.load(buildMediaInfo(url), autoPlay, position);
    }

    /**
     * Needs a non-null responseChannel. Title, subtitle and two images come from the channel, and
     * the content type marks an HLS playlist. Custom data carries the DRM configuration, license
     * address and user identifiers for the receiver.
     */
    private MediaInfo buildMediaInfo(String url) {
        MediaMetadata movieMetadata = new MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_GENERIC);

        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE, responseChannel.getMediaName());
        movieMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, responseChannel.getMetas().getNombreOriginal());
        movieMetadata.addImage(new WebImage(Uri.parse(responseChannel.getPictures().getmImageCartel())));
        movieMetadata.addImage(new WebImage(Uri.parse(responseChannel.getPictures().getImageChromeCast())));

        String contentType = "application/x-mpegurl";
        JSONObject jsonObj = null;

        // If a put throws, the error is logged and the object is still sent with the keys added so
        // far.
        try {
            jsonObj = new JSONObject();
            jsonObj.put("customDataPR", Utils.getDrmConfig(userLocalRepository.getUserId(), String.valueOf(userLocalRepository.getUserDomainId()), MERCHANT));
            jsonObj.put("licenseServer", LICENSE);
            jsonObj.put("fileId", responseChannel.getFileID());
            jsonObj.put("mediaId", responseChannel.getMediaID());
            jsonObj.put("udId", userLocalRepository.getUDID());
            jsonObj.put("userId", userLocalRepository.getUserId());
            jsonObj.put("sessionId", userLocalRepository.getUserDomainId());
            jsonObj.put("email", userLocalRepository.getUserEmail());
            // ip is included only when the repository has one.
            if (userLocalRepository.getIp() != null)
                jsonObj.put("ip", userLocalRepository.getIp());

        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }

        // Marked as a live stream, so the receiver treats it as having no fixed end; the given
        // position is 0 when called from showCastVideo.
        return new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .build();
    }

    private void initFirebaseAnalytics() {
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.VER_PELICULA);

    }

    /**
     * On success the returned URL goes straight to showCastVideo. Errors are only printed, so the
     * activity stays open with local playback paused.
     */
    private void getUrlLive() {
        Injection.provideVerizonRepository()
                .getTokenVerizon(getTokenRequest())
                .subscribe(
                        getTokenResponse -> {
                            showCastVideo(getTokenResponse.getUrl());
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    /**
     * Built from the channel's live metadata and the stored user. The domain id is turned into a
     * string by concatenation, and the device type is always "chromecast".
     */
    private GetTokenRequest getTokenRequest() {
        GetTokenRequest getTokenRequest = new GetTokenRequest();

        getTokenRequest.setCid(responseChannel.getMetas().getLiveCID());
        getTokenRequest.setCt(responseChannel.getMetas().getLiveCT());
        getTokenRequest.setUrl(responseChannel.getMetas().getLiveURL());
        getTokenRequest.setMediaID(responseChannel.getMediaID());
        getTokenRequest.setDomain(userLocalRepository.getUserDomainId() + "");
        getTokenRequest.setSite(userLocalRepository.getUserId());
        getTokenRequest.setDevtype("chromecast");

        return getTokenRequest;
    }

    /**
     * Skipped when the channel could not be read. Otherwise the player's Conviva component is
     * started with an asset name of the form "[mediaId] title"; for example, mediaId " 42 " and
     * title "News" give "[42] News". The same component is then started and updated through
     * ConvivaSessionManager with the tag and property model.
     */
    private void initConviva() {
        if (responseChannel == null) {
            return;
        }
        ConvivaAnalyticsSession conviva = playerView.getPlayerController().getComponent(ConvivaAnalyticsSession.class);

        AnalyticsMetaData metaData = new AnalyticsMetaData(true, String.format("[%s] %s", responseChannel.getMediaID().trim(), title));

        conviva.start(playerView.getPlayerController(), metaData);

        ContentMetadataModel contentMetadataModel = new ContentMetadataModel();

        ContentMetadataModel.Tags tags = new ContentMetadataModel.Tags();
        ContentMetadataModel.Propiedades propiedades = new ContentMetadataModel.Propiedades();

        tags.setIsEstrenos("F");
        tags.setContentId(responseChannel.getMediaID());
        tags.setGenre(responseChannel.getTags().getGenre());
        tags.setSubGenre(responseChannel.getTags().getSubGenre());
        tags.setStreamProtocol("HD");
        tags.setPlayerVersion(PlayerSDK.getVersion());
        tags.setContentType("Live");

        propiedades.setAssetName(String.format("[%s] %s", responseChannel.getMediaID().trim(), title));
        propiedades.setStreamUrl(videoUrl);
        propiedades.setLive(true);
        // The channel's duration string is converted by Utils.getSeconds and truncated to int.
        propiedades.setDuration((int) Utils.getSeconds(responseChannel.getMetas().getDuracion()));
        // A logged-in user is identified by email; otherwise the application's UDID for Conviva is
        // used.
        if(userLocalRepository.isUserLogged())
            propiedades.setViewerId(userLocalRepository.getUserEmail());
        else
            propiedades.setViewerId(((KlicApplication) getApplication()).getUDIDForConviva());


        contentMetadataModel.setTags(tags);
        contentMetadataModel.setPropiedades(propiedades);
        contentMetadataModel.setPlayerVersion(PlayerSDK.getVersion());
        contentMetadataModel.setPlayerType("Branovex");

        ConvivaSessionManager convivaSessionManager = new ConvivaSessionManager(this, conviva);
        convivaSessionManager.start(playerView.getPlayerController(), metaData);
        convivaSessionManager.updateConvivaSession(playerView.getPlayerController(), contentMetadataModel, false);

    }

    @Override
    public void onBackPressed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onBackPressed();
    }
}
