/*
 * Plays a series episode full screen with the Branovex player and lets the user move between
 * episodes, pick a stream quality or send playback to a Cast receiver. initGetExtras reads the
 * intent extras (stream URL, episode info, DRM data) and opens the player, and the later setup
 * steps all read the getInfoMovie it fills. User actions go to the PlayerPresenter through
 * playerListener, and its answers come back through the PlayerContract.View callbacks, which
 * either reopen the local player with a new bundle or load the stream on a Cast session. Position
 * updates drive progress marks, the skip-intro button and the next-episode dialog, whose callbacks
 * keep playing, load another episode or return a purchase result to the caller.
 */
package com.ia.cinepolisklic.view.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.PlayerViewProvider;
import com.branovex.sdk.conviva.ConvivaAnalyticsSession;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.conviva.api.ConvivaException;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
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
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.movie.episodes.Prices;
import com.ia.cinepolisklic.model.movie.episodes.SeasonBuy;
import com.ia.cinepolisklic.presenters.player.PlayerContract;
import com.ia.cinepolisklic.presenters.player.PlayerPresenter;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.QualityEpisodes;
import com.ia.cinepolisklic.view.dialogs.player.NextEpisodeDialog;
import com.ia.cinepolisklic.view.dialogs.player.SettingsDialog;
import com.ia.cinepolisklic.view.dialogs.player.TimeMovieDialog;
import com.ia.cinepolisklic.view.utils.StyleBuilder;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomFontButton;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the player view provider, the player listener, the presenter's view and the listener for
 * the subtitles, quality, next-episode and resume-time dialogs, so most control flow comes back
 * into this class through those callbacks.
 */
public class PlayerBranoVexEpisodesActivity extends BaseActivity
        implements PlayerViewProvider, PlayerListener, PlayerContract.View, SettingsDialog.OnSubtitlesListener, QualityEpisodes.OnSelectItemListener, NextEpisodeDialog.NextEpisodeCallback, TimeMovieDialog.OnTimeMovieListener {
    private static final String TAG = PlayerBranoVexEpisodesActivity.class.getName();
    /**
     * License server used for local DRM and sent to the Cast receiver in buildMediaInfo when isHBO
     * is false.
     */
    private static final String LICENSE = ApiClient.stubUrl("https://lic.drmtoday.com/license-proxy-headerauth/drmtoday/RightsManager.asmx");
    /**
     * Merchant id shared by the DRM configuration, the Cast custom data and the isHBO custom-data
     * string built in nextEpisode.
     */
    private static final String MERCHANT = "example-merchant";
    /**
     * Runs the delayed re-hide of the system navigation bar on the main thread.
     */
    private final Handler handler = new Handler();
    @BindView(R.id.title)
    TextView titleLabel;
    @BindView(R.id.player_view)
    PlayerView playerView;
    @BindView(R.id.player_controls)
    PlayerControllerView controls;
    @BindView(R.id.progress_bar)
    PlayerControllerProgressBar progressBar;
    @BindView(R.id.quality)
    ImageView quality;
    @BindView(R.id.presto_rewind_button)
    ImageButton previewEpisode;
    @BindView(R.id.presto_fastforward_button)
    ImageButton nextEpisode;
    @BindView(R.id.button_player_dismiss_intro)
    CustomFontButton buttonSkipIntro;
    private ConvivaAnalyticsSession convivaAnalyticsSession;
    private UserLocalRepository mUserLocalRepository;
    // The parsed extras
    private GetInfoMovie getInfoMovie;
    /**
     * Stream URL from the extras; only passed to Conviva as the stream URL of the first opened
     * stream.
     */
    private String videoUrl;
    /**
     * Last playback position in whole seconds, as a string; null until the first position update,
     * and used for the error progress mark and as the Cast start offset.
     */
    private String sec;
    /**
     * Set after the first setAudioSub call so the preferred audio and subtitle tracks are chosen
     * only once per activity.
     */
    private boolean start;
    /**
     * Preferred subtitle language chosen on the first position update.
     */
    private String subtitles = "es";
    /**
     * Preferred audio language; changeAudio overwrites it from the settings dialog.
     */
    private String language = "en";
    /**
     * Only one error snackbar is kept at a time; it is dismissed and cleared on the next position
     * update.
     */
    private Snackbar snackbar;
    // Casting and drm
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    // local storage
    private UserLocalData preferences;
    /**
     * Set when the settings dialog is opened from the menu.
     */
    private boolean isSettings;
    /**
     * Non-null while a next-episode dialog has been shown for the current credits; it is cleared
     * when the position falls back before the credits start, which lets the dialog appear again.
     */
    private NextEpisodeDialog episodeDialog;
    private PlayerContract.PlayerListener playerListener;
    /**
     * Obtained from the same call as mUserLocalRepository; used for the Conviva log id and viewer
     * id.
     */
    private UserLocalRepository userLocalRepository;
    /**
     * Answer of the last next-episode request; showSendMediaMovie and onResetTime read it, so they
     * need showSendUrlNextEpisode to have run first.
     */
    private PlayerPresenter.EpisodeInfo episodeInfo;
    /**
     * Guards the season purchase request so it is sent at most once per activity.
     */
    private boolean isSeadonBuy;
    private String mediaId;
    private Toolbar toolbar;
    /**
     * Index last picked in the quality dialog, 0 to 3, read back through getSelectItemQuality.
     */
    private int selectItemQuality;
    private String customDataHBO;
    private String keyIdUrlHBO;
    private String licenseHBO;
    private String tokenHBO;
    private boolean isHBO;
    private boolean playMovie;
    private String tokenIDHBO;
    /**
     * True after the next-episode dialog chose to keep watching, so the dialog is not shown again
     * during the same credits.
     */
    private boolean backFromNextEpisodeDialog;
    /**
     * True after onPause sent the background event, so onStart sends the matching foreground event
     * once.
     */
    private boolean stateChangeBackground;

    /**
     * Tapping the control overlay only hides it when visible; showing it is left to the controller
     * view.
     */
    @OnClick(R.id.player_controls)
    public void onClickController() {
        if (controls.getVisibilityController().isVisible())
            controls.getVisibilityController().hide(true);
    }

    /**
     * Opens the quality picker; the choice comes back in onSelectItem.
     */
    @OnClick(R.id.quality)
    public void onClickQuality(View view) {
        QualityEpisodes qualityEpisodes = new QualityEpisodes();
        qualityEpisodes.setListener(this);
        qualityEpisodes.show(getSupportFragmentManager(), QualityEpisodes.class.getName());
    }

    /**
     * Toggles playback from the controller's current playing state.
     */
    @OnClick(R.id.presto_play_pause_button)
    public void onClicktogglePlay(View view) {
        if (playerView.getPlayerController().isPlaying()) {
            playerView.getPlayerController().pause();
        } else {
            playerView.getPlayerController().play();
        }
    }

    /**
     * Fades the skip button out and hides it when the animation ends, while seeking straight to
     * the intro end.
     */
    @OnClick(R.id.button_player_dismiss_intro)
    public void skipIntro(View view) {
        buttonSkipIntro.animate()
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        buttonSkipIntro.setVisibility(View.GONE);
                    }
                });
        // getIntroEnd is in seconds; seekForward turns it into milliseconds, so 90 becomes 90,000.
        seekForward(playerView.getPlayerController(), getInfoMovie.getIntroEnd());
    }

    /**
     * The rewind button is reused as previous episode: the episode number is lowered before
     * getEpisode() is read, so the request uses the episode getInfoMovie reports after the change;
     * the answer arrives in showSendUrlNextEpisode.
     */
    @OnClick(R.id.presto_rewind_button)
    public void onPreviousClick(View view) {
        getInfoMovie.setEpisodeNumber(getInfoMovie.getEpisodeNumber() - 1);
        playerListener.getUrlNextEpisode(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "AUTO");
        buttonSkipIntro.setVisibility(View.GONE);
    }

    /**
     * Moves to the next episode when its play button is allowed; otherwise pauses and shows the
     * purchase or next-episode dialog instead.
     */
    @OnClick(R.id.presto_fastforward_button)
    public void onNextClick(View view) {
        // Clears the keep-watching flag so the credits dialog can appear again for the new
        // episode.
        backFromNextEpisodeDialog = false;
        if (getInfoMovie.getEpisodeNext().isShowPlayButton()) {
            getInfoMovie.setEpisodeNumber(getInfoMovie.getEpisodeNumber() + 1);
            playerListener.getUrlNextEpisode(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "AUTO");
            buttonSkipIntro.setVisibility(View.GONE);
        } else {
            showNextEpisodeDialog();
            playerView.getPlayerController().pause();
        }
    }

    /**
     * Order matters: initGetExtras must run first because the toolbar title, Conviva setup and
     * button visibility all read getInfoMovie, and mCastContext must be set before onResume
     * registers the session listener.
     */
    @Override
    public void initView() {
        super.initView();
        // Get the configured user reposoitory
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        initGetExtras();
        initPreferences();
        setupToolbarConfig();
        initPlayer();
        initFirebaseAnalytics();
        setupCastListener();
        mCastContext = CastContext.getSharedInstance(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        playerView.getPlayerController().addPlayerListener(this);
        initConviva();
        visiblesButtons();
        // For isHBO streams the DRM license requests get the custom-data header, and the quality
        // picker is hidden.
        if (isHBO) {
            modifierRequest();
            quality.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a request modifier that copies the custom data from the extras into a dt-custom-data
     * header on requests whose type is 4; an empty string adds no header.
     */
    private void modifierRequest() {
        // Captured in a local so the lambda keeps the value read at setup time.
        String cd = customDataHBO;
        playerView.getPlayerController().addRequestModifier(req -> {
            if (req.type == 4) {
                // Line breaks are stripped because an HTTP header value must be a single line.
                if (!cd.isEmpty())
                    req.headers.put("dt-custom-data", cd.replace("\n", ""));
            }
            return req;
        });
    }

    /**
     * Only a started or resumed Cast session matters here; every other session event is ignored.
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

            // When a session connects, local playback pauses and a Smooth Streaming ("mss") URL is
            // requested; the presenter answers in showSendUrl, which loads it on the receiver.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                playerView.getPlayerController().pause();
                playerListener.getUrlMovie(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "mss", "AUTO", isHBO);
                // Rebuilds the options menu so the Cast button reflects the new session.
                invalidateOptionsMenu();
            }
        };
    }

    /**
     * Shows the previous and next buttons only when the season has more than one episode;
     * INVISIBLE keeps their layout space.
     */
    private void visiblesButtons() {
        if (getInfoMovie.getEpisodeList().size() > 1) {
            if (isHBO) {
                // For isHBO content the previous button depends only on whether that episode may
                // be played.
                previewEpisode.setVisibility(getInfoMovie.getEpisodePreview().isShowPlayButton() ? View.VISIBLE : View.INVISIBLE);
            } else if (getInfoMovie.getEpisodePreview().getPricesList() != null) {

                if (getInfoMovie.getEpisodePreview().getPricesList().size() != 0) {
                    // A first price of "0" counts as free, so the previous episode is offered even
                    // without a play button.
                    if (((Prices) getInfoMovie.getEpisodePreview().getPricesList().get(0)).getPrice().equals("0") || getInfoMovie.getEpisodePreview().isShowPlayButton()) {
                        previewEpisode.setVisibility(View.VISIBLE);
                    } else {
                        previewEpisode.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (getInfoMovie.getEpisodePreview().isShowPlayButton()) {
                        previewEpisode.setVisibility(View.VISIBLE);
                    } else {
                        previewEpisode.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                previewEpisode.setVisibility(View.INVISIBLE);
            }
            // The next button is shown whenever the next episode has a price list, even an empty
            // one; onNextClick decides between playing and the purchase dialog.
            nextEpisode.setVisibility(getInfoMovie.getEpisodeNext().getPricesList() != null ? View.VISIBLE : View.INVISIBLE);
        } else {
            previewEpisode.setVisibility(View.INVISIBLE);
            nextEpisode.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restarts the player through its lifecycle delegate after onStop released it, and sends the
     * foreground event if a background event was sent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerView.getLifecycleDelegate().start(this);
        if (convivaAnalyticsSession != null) {
            if (stateChangeBackground)
                changeBackground(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks the player in landscape while it is in front; onStop and the back paths switch
        // back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        playerView.getLifecycleDelegate().resume();
        mCastContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onStop() {
        // Releasing the player here means every return to the activity rebuilds playback through
        // the lifecycle delegate.
        super.onStop();
        // release released the player and background playback.
        playerView.getLifecycleDelegate().releasePlayer(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pauses playback, reports the background event to Conviva and unregisters the Cast listener
     * added in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null)
            playerView.getPlayerController().pause();

        if (convivaAnalyticsSession != null) {
            changeBackground(true);
        }
        mCastContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }

    /**
     * Sends a Conviva custom event for the current session with an empty event name and the state
     * in the attribute map, and records the state for onStart.
     */
    private void changeBackground(boolean changeBackground) {
        int convivaSessionKey = convivaAnalyticsSession.getSessionKey();
        Map<String, Object> cms = new HashMap<>();
        stateChangeBackground = changeBackground;
        if (changeBackground) {
            cms.put("Event", "UI Application Did Enter Background Notification");
        } else {
            cms.put("Event", "UI Application Will Enter Foreground Notification");
        }
        try {
            // The event is skipped when the session has no client; a ConvivaException is only
            // printed.
            if (convivaAnalyticsSession.getClient() != null) {
                convivaAnalyticsSession.getClient().sendCustomEvent(convivaSessionKey, "", cms);
            }
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the player menu and wires its Cast route button through CastButtonFactory.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.base_player, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            isSettings = true;
            SettingsDialog settingsDialog = SettingsDialog.newInstance(playerView);
            settingsDialog.setListener(this);
            settingsDialog.show(getSupportFragmentManager(), SettingsDialog.class.getName());
        } else if (id == R.id.media_route_menu_item) {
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
     * Applies the style picked in the settings dialog directly to the player.
     */
    @Override
    public void changeSubtitles(SubtitlesStyle subtitlesStyle) {
        playerView.getPlayerController().setSubtitlesStyle(subtitlesStyle);
    }

    /**
     * Only records the language; the track itself is set by the settings dialog.
     */
    @Override
    public void changeAudio(AudioTrack audioTrack) {
        language = audioTrack.getLanguage();
    }

    /**
     * Maps the list position to a quality label: 0 AUTO, 1 ALTA, 2 MEDIA, 3 BAJA; any other index
     * sends no request. The new URL comes back in showSendUrlQuality.
     */
    @Override
    public void onSelectItem(int id) {
        selectItemQuality = id;
        switch (id) {
            case 0:
                // AUTO
                playerListener.getUrlMovieQuality(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "AUTO", true);
                break;
            case 1:
                // Alta
                playerListener.getUrlMovieQuality(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "ALTA", true);
                break;
            case 2:
                // Media
                playerListener.getUrlMovieQuality(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "MEDIA", true);
                break;
            case 3:
                // BAJA
                playerListener.getUrlMovieQuality(getInfoMovie.getEpisode().getSlug(), getInfoMovie.getEpisode().getMediaId(), "dash", "BAJA", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(@NonNull BranovexPlayerException e) {
        onErrorPlayer(e);
    }

    /**
     * Preparing and Buffering are ignored; on Finished the activity closes when the next episode
     * cannot be played and has no media id, or when the user chose to keep watching in the
     * next-episode dialog.
     */
    @Override
    public void onStateChanged(@NonNull PlayerController.State state) {
        if (state == PlayerController.State.Preparing || state == PlayerController.State.Buffering) {

        } else {
            if (state == PlayerController.State.Finished) {
                if ((!getInfoMovie.getEpisodeNext().isShowPlayButton() ||
                        (getInfoMovie.getEpisodeNext().getPricesList() == null) ||
                                (getInfoMovie.getEpisodeNext().getPricesList().size() == 0)) &&
                        getInfoMovie.getEpisodeNext().getMediaId() == null) {
                    finish();
                }
                if (playMovie) {
                    finish();
                }
            }
        }
    }

    /**
     * Runs on every position update: records the second, applies preferred tracks once, sends
     * progress marks, clears the error snackbar, opens the next-episode dialog at the credits and
     * drives the skip-intro button.
     */
    @Override
    public void onPlaybackPositionChanged(long position) {
        sec = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(position));
        // Intro length in seconds, 0 when either bound is missing; start "60" and end "90" give
        // 30.
        int intro = (getInfoMovie.getEpisode().getIntroStartTime() == null || getInfoMovie.getEpisode().getIntroEndTime() == null) ? 0
                : (Integer.parseInt(getInfoMovie.getEpisode().getIntroEndTime()) - Integer.parseInt(getInfoMovie.getEpisode().getIntroStartTime()));
        setAudioSub();
        // Marks are sent when the whole second is a multiple of 10 and no next-episode dialog is
        // open; at 30,000 ms both this mark and the 30-second one below are sent, at 25,400 ms
        // neither.
        if (((TimeUnit.MILLISECONDS.toSeconds(position) % 10) == 0) && episodeDialog == null) {
            playerListener.MediaMark(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(position)), getInfoMovie.getEpisode().getMediaId(), getInfoMovie.getEpisode().getFiles().getWeb().getFileId(), "play");
        }

        if (((TimeUnit.MILLISECONDS.toSeconds(position) % 30) == 0) && episodeDialog == null) {
            playerListener.mediaMarkApiStream(getInfoMovie.getEpisode().getMediaId(), getInfoMovie.getEpisode().getFiles().getWeb().getFileId());
        }

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
        try {
            // getCreditsStart is compared with the raw position; reaching it opens the dialog once
            // unless the user already chose to keep watching.
            if (getInfoMovie.getCreditsStart() <= position) {
                if (episodeDialog == null && !backFromNextEpisodeDialog)
                    showNextEpisodeDialog();
            } else {
                if (episodeDialog != null) {
                    episodeDialog = null;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // With start "60" and end "90", the button appears fully opaque at second 60, stays
        // visible for 61 to 89 and fades out from 90 on; a zero-length or missing intro hides it
        // at once.
        if (getInfoMovie.getEpisode().getIntroStartTime() != null && intro != 0) {
            if ((TimeUnit.MILLISECONDS.toSeconds(position) == Long.parseLong(getInfoMovie.getEpisode().getIntroStartTime()))) {
                buttonSkipIntro.setAlpha(1f);
                buttonSkipIntro.setVisibility(View.VISIBLE);
            } else if (TimeUnit.MILLISECONDS.toSeconds(position) > Long.parseLong(getInfoMovie.getEpisode().getIntroStartTime())
                    && TimeUnit.MILLISECONDS.toSeconds(position) < Long.parseLong(getInfoMovie.getEpisode().getIntroEndTime())) {
                buttonSkipIntro.setVisibility(View.VISIBLE);
            } else {
                // This fade is started again on each update outside the intro; the end listener
                // sets GONE.
                buttonSkipIntro.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                buttonSkipIntro.setVisibility(View.GONE);
                            }
                        });
            }
        } else {
            buttonSkipIntro.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onSeekTo(long position) {

    }

    @Override
    public void onFullyBuffered() {

    }

    @Override
    public void onPlayerModelChanged() {

    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean secure) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {

    }

    @Override
    public void onSeekRangeChanged(long startTime, long endTime) {

    }

    /**
     * Presenter answer to the Cast URL request made when a session connects.
     */
    @Override
    public void showSendUrl(String urlMovieJson) {
        showCastVideo(urlMovieJson);
    }

    /**
     * Presenter answer to a quality choice; reopens the local player with the new URL.
     */
    @Override
    public void showSendUrlQuality(String urlMovieJson) {
        newQualityChange(urlMovieJson);
    }

    /**
     * Reopens the player with the stream of the selected quality
     *
     * @param jsonURL the new stream url
     */
    private void newQualityChange(String jsonURL) {
        // The intent's extras are reused so the DRM and episode data stay the same; the controller
        // state is written into them before release and only the URL is replaced.
        Bundle data = getIntent().getExtras();
        playerView.getPlayerController().saveState(data);
        playerView.getPlayerController().release();
        data.putString("INTENT_URL", jsonURL);
        try {
            playerView.getPlayerController().open(data);
            // Conviva is set up again for the reopened stream.
            initConviva();
        } catch (Exception e) {
            Log.e(TAG, "Error re-opening stream: " + e, e);
        }
    }

    /**
     * Get the parameters from the intent to provide the view
     */
    private void initGetExtras() {
        // Also fills userLocalRepository, which initConviva needs later.
        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        if (getIntent() != null) {
            try {
                //Opens the player and stars the stream
                Bundle data = getIntent().getExtras();
                // The other extras are read before the player is opened, so they are set even if
                // open throws.
                videoUrl = data.getString("INTENT_URL");
                mediaId = data.getString("media_id");
                getInfoMovie = data.getParcelable("infoMovie");
                isHBO = data.getBoolean("is_hbo", false);
                customDataHBO = data.getString("custom_data", "");
                tokenIDHBO = data.getString("token_id_hbo");
                // Opening happens last; if the extras bundle is absent, the first getString throws
                // and the catch shows the error snackbar instead.
                playerView.getPlayerController().open(data);
            } catch (Exception ex) {
                Log.e(TAG, "Error while opening player: " + ex.getMessage(), ex);
                Snackbar.make(playerView, "Error while opening player: " + ex.getMessage(), Snackbar.LENGTH_INDEFINITE)
                        .show();
            }
        } else {
            // No intent, or without a data Uri. Show an error
            Snackbar.make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE)
                    .show();
        }
    }

    /**
     * The toolbar navigation icon resets orientation and destroys the player before running the
     * normal back handling.
     */
    protected void setupToolbarConfig() {
        toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> {
            PlayerBranoVexEpisodesActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playerView.getPlayerController().destroy();
            PlayerBranoVexEpisodesActivity.this.onBackPressed();
        });
        setTitle();
    }

    /**
     * Builds "Season, E3. Name" and colors the episode part; with a season name of length 11 the
     * span runs from 13 to 16, covering "E3.".
     */
    private void setTitle() {
        SpannableString spannableString = new SpannableString(String.format("%s, E%s. %s", getInfoMovie.getMediaNameSeason(), getInfoMovie.getEpisode().getEpisodeNumber(), getInfoMovie.getEpisode().getMediaName()));
        // Start skips the ", " after the season name; end adds 4 for ", E." plus the digits of the
        // episode number.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), Integer.valueOf(getInfoMovie.getMediaNameSeason().length()) + 2, getInfoMovie.getMediaNameSeason().length() + 4 + String.valueOf(getInfoMovie.getEpisode().getEpisodeNumber()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleLabel.setText(spannableString);
    }

    /**
     * Creates the presenter that all URL, mark and purchase requests go through, binds the control
     * views to the player and starts immersive mode.
     */
    private void initPlayer() {
        // Inicializa el presenter
        playerListener = new PlayerPresenter(this, this, Injection.provideTvPapiRepository(), Injection.provideApiStreamRepository(), Injection.provideMovieMultimediaRepository(), Injection.provideHBORepository());
        // Initialize UI helper classes.
        controls.bind(playerView);
        progressBar.bind(playerView.getPlayerController());

        // prepare hiding the controls
        hideSystemControls();

        // Whenever the navigation bar comes back, hideSystemControls is scheduled again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                delayedHideSystemControls();
            }
        });
    }

    private void initFirebaseAnalytics() {
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.VER_PELICULA);
    }

    /**
     * Waits 3000 ms so the user can still use the navigation bar before it hides again.
     */
    private void delayedHideSystemControls() {
        handler.postDelayed(this::hideSystemControls, 3000);
    }

    /**
     * Immersive sticky mode needs KitKat or later; older versions keep the bars.
     */
    private void hideSystemControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Records a progress mark at the last known second, then handles three error types; all others
     * are ignored.
     */
    private void onErrorPlayer(BranovexPlayerException e) {
        playerListener.MediaMark(sec, getInfoMovie.getEpisode().getMediaId(), getInfoMovie.getEpisode().getFiles().getWeb().getFileId(), "play");
        switch (e.getType()) {
            case BranovexPlayerException.TYPE_DRM_KEY_DOWNLOAD_ERROR:
                showMessageError(R.string.drm_error_player);
                break;
            case BranovexPlayerException.TYPE_BEHIND_LIVE_WINDOW:
                // For this error type, the state is saved into a new empty bundle and the stream
                // is reopened from it alone, without the intent extras. A failed reopen shows a
                // retry snackbar.
                Bundle data = new Bundle();
                playerView.getPlayerController().saveState(data);
                playerView.getPlayerController().release();
                try {
                    playerView.getPlayerController().open(data);
                } catch (Exception ex) {
                    Log.e(TAG, "Error re-opening stream: " + ex, ex);
                    showMessageError(R.string.loading_faild_error_player);
                }
                break;
            case BranovexPlayerException.TYPE_MANIFEST_LOADING_FAILED:
                showMessageError(R.string.loading_faild_error_player);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the snackbar only when none is pending; its retry action finishes the activity and
     * starts it again with the same intent.
     */
    private void showMessageError(int message) {
        if (snackbar == null) {
            snackbar = Snackbar.make(playerView, getString(message), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.reintentar, view -> {
                        finish();
                        startActivity(getIntent());
                    });
            snackbar.show();
        }
    }

    /**
     * Before any position update sec is null, so the Cast stream starts at 0.
     */
    private void showCastVideo(String urlMovieJson) {
        loadRemoteMedia(sec == null ? 0 : Integer.parseInt(sec), urlMovieJson);
    }

    /**
     * Does nothing without a Cast session or media client; otherwise loads the stream on the
     * receiver and, on the first status update, opens the expanded controls and closes this
     * activity.
     */
    private void loadRemoteMedia(int position, String urlMovieJson) {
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
                Intent intent = new Intent(PlayerBranoVexEpisodesActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                // The listener removes itself so it fires only once.
                remoteMediaClient.removeListener(this);
                PlayerBranoVexEpisodesActivity.this.finish();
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
        // Position is in seconds and the receiver expects milliseconds, so 42 becomes 42,000; true
        // starts playback at once.
        remoteMediaClient.load(buildMediaInfo(urlMovieJson), true, position * 1000L);
    }

    /**
     * Builds the Cast media item: "E3. Name" as subtitle, the episode name as title and the same
     * picture twice, plus custom data for the receiver's DRM and progress reporting.
     */
    private MediaInfo buildMediaInfo(String urlMovieJson) {

        SpannableString spannableString = new SpannableString(String.format("E%s. %s", getInfoMovie.getEpisode().getEpisodeNumber(), getInfoMovie.getEpisode().getMediaName()));
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, spannableString.toString());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, getInfoMovie.getEpisode().getMediaName());
        movieMetadata.addImage(new WebImage(Uri.parse(getInfoMovie.getEpisode().getPictures().getP538X377())));
        movieMetadata.addImage(new WebImage(Uri.parse(getInfoMovie.getEpisode().getPictures().getP538X377())));

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            // isHBO streams use the token and license from showSendMediaMovie or showAuthorize, so
            // one of those must have run first; other streams use the user-based DRM config and
            // LICENSE.
            if (isHBO) {
                jsonObj.put("customDataPR", String.format("tokenID=%s", tokenHBO));
                jsonObj.put("licenseServer", licenseHBO);
            } else {
                jsonObj.put("customDataPR", Utils.getDrmConfig(mUserLocalRepository.getUserId(), String.valueOf(mUserLocalRepository.getUserDomainId()), MERCHANT));
                jsonObj.put("licenseServer", LICENSE);
            }
            jsonObj.put("fileId", getInfoMovie.getEpisode().getFiles().getWeb().getFileId());
            jsonObj.put("mediaId", getInfoMovie.getEpisode().getMediaId());
            jsonObj.put("udId", mUserLocalRepository.getUDID());
            jsonObj.put("userId", mUserLocalRepository.getUserId());
            jsonObj.put("sessionId", mUserLocalRepository.getUserDomainId());
            jsonObj.put("email", mUserLocalRepository.getUserEmail());
            // The IP is sent only when stored.
            if (mUserLocalRepository.getIp() != null)
                jsonObj.put("ip", mUserLocalRepository.getIp());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }

        // The content type is the Smooth Streaming manifest type, matching the "mss" format asked
        // for when the Cast session connects.
        return new MediaInfo.Builder(urlMovieJson)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .setContentType("application/vnd.ms-sstr+xml")
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .build();
    }


    /**
     * Picks the audio track matching language unless the current one already matches, and the
     * subtitle track matching subtitles; it runs only on the first call because start stays true
     * afterwards.
     */
    private void setAudioSub() {
        if (!start) {
            for (AudioTrack track : playerView.getPlayerController().getAudioTracks()) {
                if (!playerView.getPlayerController().getAudioTrack().getLanguage().equals(language)) {
                    if (track.getLanguage().equals(language)) {
                        playerView.getPlayerController().setAudioTrack(track);
                        language = track.getLanguage();
                    }
                }
            }
            for (SubtitleTrack track : playerView.getPlayerController().getSubtitleTracks()) {
                if (track.getLanguage().equals(subtitles)) {
                    playerView.getPlayerController().setSubtitleTrack(track);
                    subtitles = track.getLanguage();
                }
            }
        }
        start = true;
    }

    /**
     * Applies the stored subtitle style right after the player has been opened.
     */
    private void initPreferences() {
        // Initialize UI helper classes.
        preferences = (UserLocalData) UserInteractor.getUserLocalRepositoryInstance(this);

        StyleBuilder styleBuilder = new StyleBuilder(this, preferences);
        // Subtitle style
        playerView.getPlayerController().setSubtitlesStyle(styleBuilder.createSubtitleStyle());
    }

    /**
     * Lets the quality dialog read the current choice.
     */
    public int getSelectItemQuality() {
        return selectItemQuality;
    }


    /**
     * Takes the controller's Conviva component, starts it with "[mediaId] name" and pushes the
     * content tags and properties through ConvivaSessionManager; it runs after every open so each
     * stream has its own session data.
     */
    private void initConviva() {
        convivaAnalyticsSession = playerView.getPlayerController().getComponent(ConvivaAnalyticsSession.class);
        AnalyticsMetaData metaData = new AnalyticsMetaData(false,
                String.format("[%s] %s", getInfoMovie.getEpisode().getMediaId(),
                        getInfoMovie.getEpisode().getMediaName()));
        convivaAnalyticsSession.start(playerView.getPlayerController(), metaData);
        ContentMetadataModel contentMetadataModel = new ContentMetadataModel();
        ContentMetadataModel.Propiedades propiedades = new ContentMetadataModel.Propiedades();
        ContentMetadataModel.Tags tags = new ContentMetadataModel.Tags();
        tags.setIsEstrenos("F");
        tags.setContentId(getInfoMovie.getEpisode().getMediaId().trim());
        tags.setGenre("");
        tags.setSubGenre("");
        tags.setStreamProtocol("HD");
        tags.setPlayerVersion(PlayerSDK.getVersion());
        tags.setAffiliateId("KLIC");
        tags.setAuthorizationToken(tokenIDHBO);
        tags.setChannelCode("HBO");
        tags.setHouseId(getInfoMovie.getEpisode().getNetworkId());
        tags.setLogId(String.format("KLIC_%s_%s", userLocalRepository.getUserId(), Utils.getCurrentTimeStamp()));
        tags.setTestDevice("FALSE");
        tags.setTimestamp(Utils.getCurrentTimeStamp());
        tags.setSubscriptionType("HBOVMVPD");
        tags.setFreeView("FALSE");
        tags.setContentType("Episode");

        propiedades.setAssetName(String.format("[%s] %s", getInfoMovie.getEpisode().getMediaId().trim(),
                getInfoMovie.getEpisode().getMediaName()));
        propiedades.setStreamUrl(videoUrl);
        propiedades.setLive(false);
        // Duration must be a numeric string; otherwise parseInt throws.
        propiedades.setDuration(Integer.parseInt(getInfoMovie.getEpisode().getDuration()));
        // Logged users are identified by email, others by the application's device id.
        if (userLocalRepository.isUserLogged()) {
            propiedades.setViewerId(userLocalRepository.getUserEmail());
        } else {
            propiedades.setViewerId(((KlicApplication) getApplication()).getUDIDForConviva());
        }

        contentMetadataModel.setTags(tags);
        contentMetadataModel.setPropiedades(propiedades);
        contentMetadataModel.setPlayerVersion(PlayerSDK.getVersion());
        contentMetadataModel.setPlayerType("Branovex");

        //ATTENTION: Use ConvivaSessionManager to work with your Conviva session
        ConvivaSessionManager sessionManager = new ConvivaSessionManager(this, convivaAnalyticsSession);
        sessionManager.start(playerView.getPlayerController(), metaData);
        sessionManager.updateConvivaSession(playerView.getPlayerController(), contentMetadataModel, isHBO);
    }

    /**
     * Converts seconds to the controller's milliseconds; a null controller is skipped.
     */
    private void seekForward(PlayerController playerController, long seconds) {
        if (playerController != null) {
            playerController.setPosition(seconds * 1000);
        }
    }

    /**
     * Destroys the controller after the activity itself is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.getPlayerController().destroy();
    }

    /**
     * When the next episode cannot be played and lacks prices or a media id, the season purchase
     * offer is requested once using the extras media id; otherwise the next-episode dialog opens
     * with the current info.
     */
    private void showNextEpisodeDialog() {
        if (!getInfoMovie.getEpisodeNext().isShowPlayButton() &&
                (getInfoMovie.getEpisodeNext().getPricesList() == null ||
                getInfoMovie.getEpisodeNext().getPricesList().size() == 0 ||
                getInfoMovie.getEpisodeNext().getMediaId() == null)) {
            // Without a next media id nothing is requested, and the player simply runs to the end.
            if (getInfoMovie.getEpisodeNext().getMediaId() != null && !isSeadonBuy) {
                playerListener.getSeasonBuy(mediaId);
                isSeadonBuy = true;
            }
        } else {
            episodeDialog = NextEpisodeDialog.newInstance(getInfoMovie);
            episodeDialog.show(getSupportFragmentManager(), NextEpisodeDialog.class.getName());
        }
    }

    /**
     * Keep-watching choice from the dialog: resumes playback, stops the dialog reappearing and
     * lets the Finished state close the activity.
     */
    @Override
    public void onFinishPlayer() {
        playMovie = true;
        backFromNextEpisodeDialog = true;
        playerView.getPlayerController().play();
    }

    /**
     * The dialog passes back the info of the episode to play, which replaces the current one
     * before its URL is requested.
     */
    @Override
    public void onNextEpisode(GetInfoMovie getInfoMovie) {
        backFromNextEpisodeDialog = false;
        this.getInfoMovie = getInfoMovie;
        playerListener.getUrlNextEpisode(this.getInfoMovie.getEpisode().getSlug(), this.getInfoMovie.getEpisode().getMediaId(), "dash", "AUTO");
    }

    /**
     * Returns the episode and purchase type to the caller as the activity result.
     */
    @Override
    public void onBuyEpisode(GetInfoMovie getInfoMovie, int type) {
        Intent data = new Intent();
        data.putExtra("info_movie", getInfoMovie);
        data.putExtra("type_purchase", type);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Same as onBuyEpisode, but for a whole season.
     */
    @Override
    public void onBuySeason(SeasonBuy seasonBuy, int type) {
        Intent data = new Intent();
        data.putExtra("season_buy", seasonBuy);
        data.putExtra("type_purchase", type);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Stores the answer for later callbacks; isHBO content is first authorized with the URL, other
     * content opens at once when no resume position exists, or asks through TimeMovieDialog, which
     * answers in onResetTime.
     */
    @Override
    public void showSendUrlNextEpisode(PlayerPresenter.EpisodeInfo episodeInfo) {
        this.episodeInfo = episodeInfo;
        if (isHBO) {
            playerListener.authorization(episodeInfo.getUrl());
        } else {
            if (episodeInfo.getPosition() == 0) {
                nextEpisode(episodeInfo.getUrl(), 0);
            } else {
                TimeMovieDialog timeMovieDialog = TimeMovieDialog.newInstance(getInfoMovie.getEpisode().getMediaName());
                timeMovieDialog.setListener(this);
                timeMovieDialog.show(getSupportFragmentManager(), TimeMovieDialog.class.getName());
            }
        }
    }

    /**
     * Shows the purchase dialog for the season only if no next-episode dialog is already up.
     */
    @Override
    public void showSendSeasonBuy(SeasonBuy seasonBuy) {
        if (episodeDialog == null) {
            seasonBuy.setEpisodeNumber(getInfoMovie.getEpisodeNumber());
            seasonBuy.setMediaName(getInfoMovie.getEpisode().getMediaName());
            episodeDialog = NextEpisodeDialog.newInstance(seasonBuy);
            episodeDialog.show(getSupportFragmentManager(), NextEpisodeDialog.class.getName());
        }
    }

    /**
     * Keeps the license URL, token and key id for the isHBO DRM setup in nextEpisode, then opens
     * at the start or asks about resuming, as for other content.
     */
    @Override
    public void showSendMediaMovie(MediaMovie mediaMovie, String url) {
        licenseHBO = mediaMovie.getResponseBody().getPlaybackCtx().getLicenseURL();
        tokenHBO = mediaMovie.getResponseBody().getAuthzResponse().getToken();
        if (mediaMovie.getKeyId() != null)
            keyIdUrlHBO = mediaMovie.getKeyId();
        if (episodeInfo.getPosition() == 0) {
            nextEpisode(url, 0);
        } else {
            TimeMovieDialog timeMovieDialog = TimeMovieDialog.newInstance(getInfoMovie.getEpisode().getMediaName());
            timeMovieDialog.setListener(this);
            timeMovieDialog.show(getSupportFragmentManager(), TimeMovieDialog.class.getName());
        }
    }

    /**
     * Authorization answer used for Cast: the license and token are stored before showCastVideo so
     * buildMediaInfo reads them.
     */
    @Override
    public void showAuthorize(AuthorizeResponse response) {
        licenseHBO = response.getPlaybackCtx().getLicenseURL();
        tokenHBO = response.getAuthzResponse().getToken();
        showCastVideo(response.getPlaybackCtx().getContentURL());
    }

    /**
     * Reopens the player on another episode with the intent's extras, a new URL and start
     * position, and the matching DRM configuration, then refreshes the title and buttons for the
     * new getInfoMovie.
     */
    private void nextEpisode(String url, long position) {
        Bundle data = getIntent().getExtras();
        playerView.getPlayerController().saveState(data);
        playerView.getPlayerController().release();
        data.putLong("INTENT_POSITION_TO_PLAY", position);
        data.putString("INTENT_URL", url);

        // Configuracion de DRM
        if (isHBO) {
            data.putParcelable("INTENT_DRM_CONFIGURATION", getDrmCustom());
            // The custom data joins token, key id, merchant and a fixed country with "|" and is
            // Base64 encoded; it is also put back into the bundle for later reopenings.
            String customData = Utils.encodeBase64String(
                    String.format("tokenID=%s|keyid=%s|operatorID=%s|countryID=mx",
                            tokenHBO, keyIdUrlHBO, MERCHANT));
            data.putString("custom_data", customData);
            data.putString("token_id_hbo", tokenHBO);
            // Each call adds another modifier with the new custom data.
            playerView.getPlayerController().addRequestModifier(req -> {
                if (req.type == 4) {
                    if (!customData.isEmpty())
                        req.headers.put("dt-custom-data", customData.replace("\n", ""));
                }
                return req;
            });
        } else {
            // Other content uses the episode slug as the asset id in the DRM configuration.
            data.putParcelable("INTENT_DRM_CONFIGURATION", getDrmConfig(getInfoMovie.getEpisode().getSlug()));
        }
        try {
            //Opens the player and stars the stream
            playerView.getPlayerController().open(data);
            initConviva();
        } catch (Exception e) {
            Log.e(TAG, "Error re-opening stream: " + e, e);
        }
        setTitle();
        visiblesButtons();
    }

    /**
     * Creates the DRMtoday configuration
     *
     * @return the drm configuration for the player controller
     */
    public DrmConfiguration getDrmConfig(String assistId) {
        String userId = mUserLocalRepository.getUserId();
        return new DrmTodayConfiguration.Builder(
                ApiClient.stubUrl("https://lic.drmtoday.com"),
                userId,
                Utils.generateSessionId(),
                MERCHANT,
                assistId,
                Drm.BestAvailable)
                .get();
    }


    /**
     * Widevine configuration built from the license URL stored by showSendMediaMovie; it is null
     * if that callback has not run.
     */
    private DrmConfiguration getDrmCustom() {
        return new DrmConfiguration(licenseHBO, true, Drm.Widevine, null, null);
    }

    /**
     * The default back handling runs first, then the player is destroyed and portrait orientation
     * restored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playerView.getPlayerController().destroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * TimeMovieDialog answer: true restarts at 0, false resumes from the saved position of
     * episodeInfo.
     */
    @Override
    public void onResetTime(boolean start) {
        if (start) {
            nextEpisode(episodeInfo.getUrl(), 0);
        } else {
            nextEpisode(episodeInfo.getUrl(), episodeInfo.getPosition() * 1000000L);
        }
    }

    @Override
    public void showProgressIndicator(Boolean show) {

    }

    /**
     * Presenter errors show briefly, unlike the indefinite player error snackbar.
     */
    @Override
    public void showMessageError(String error) {
        Snackbar.make(playerView, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_player_branovex_episode;
    }
}
