/*
 * Plays media opened from the launching intent's extras in a full-screen, landscape player view,
 * passing activity lifecycle events to the view's lifecycle delegate and registering itself as the
 * player listener. initView opens the player from the extras, applies the saved subtitle style,
 * shows the title in the toolbar, then binds the controls and progress bar. On playback position
 * updates for non-trailer media, setAudioSub picks the audio track matching `language` and an "es"
 * subtitle track, once, guarded by `start`. Player errors become a retry snackbar or an error
 * dialog. The settings dialog calls back to change the subtitle style or the recorded audio
 * language.
 */
package com.ia.cinepolisklic.view.activitys;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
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
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.local.UserLocalData;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.dialogs.player.SettingsDialog;
import com.ia.cinepolisklic.view.utils.StyleBuilder;

import java.util.concurrent.TimeUnit;

public class PlayerOffline extends BaseActivity
        implements PlayerViewProvider, PlayerListener, SettingsDialog.OnSubtitlesListener {

    /**
     * The tag takes PlayerBranoVexActivity's class name, so log lines from this activity appear
     * under that name.
     */
    private static final String TAG = PlayerBranoVexActivity.class.getName();

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity; it is
     * used only for the delayed re-hide of the system bars.
     */
    private final Handler handler = new Handler();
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
     * Compared against track languages in setAudioSub; it is set from the "language" extra
     * (default "en") and overwritten by changeAudio.
     */
    private String language = "en";
    private String title;
    private String mediaId;
    private UserLocalData preferences;
    /**
     * Read from the "trailer" extra (false when absent); when true, the first two menu items are
     * hidden and onPlaybackPositionChanged does nothing.
     */
    private boolean isTrailer;
    /**
     * Holds the error snackbar from showMessageError; while it is non-null no second one is
     * created, and a playback position update dismisses it and clears it.
     */
    private Snackbar snackbar;
    /**
     * Set after the first setAudioSub call, so tracks are chosen only once per activity instance.
     */
    private boolean start;

    @Override
    public void changeSubtitles(SubtitlesStyle subtitlesStyle) {
        playerView.getPlayerController().setSubtitlesStyle(subtitlesStyle);
    }


    @Override
    public void changeAudio(AudioTrack audioTrack) {
        // Only records the language; any actual track switch happens in setAudioSub.
        language = audioTrack.getLanguage();
    }

    @OnClick(R.id.content_controller)
    public void onClickController() {
        // A tap on the content area only hides controls that are visible; this handler never shows
        // them.
        if (controls.getVisibilityController().isVisible()) {
            controls.getVisibilityController().hide(true);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Order matters: the extras must be read before setupToolbarConfig uses `title`, and the
        // player listener is added last, in initPlayer.
        initGetExtras();
        initPreferences();
        setupToolbarConfig();
        initPlayer();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_player_branovex;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The delegate receives start, resume and releasePlayer in step with the activity's own
        // lifecycle.
        playerView.getLifecycleDelegate().start(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forces sensor landscape on every resume; onBackPressed switches back to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        playerView.getLifecycleDelegate().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop; the controller itself is destroyed later, in
        // onDestroy.
        playerView.getLifecycleDelegate().releasePlayer(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (playerView != null) {
            playerView.getPlayerController().pause();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.base_player, menu);
        // Items are hidden by position, so this depends on the first two entries of base_player
        // being the ones to hide for trailers.
        if (isTrailer) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.media_route_menu_item:
                // Choosing the media route item pauses local playback before the super call
                // handles the item.
                playerView.getPlayerController().pause();
                break;

            case R.id.action_settings:
                // The dialog gets the player view and this activity as its listener, which
                // receives changeSubtitles and changeAudio; the controls are hidden so they don't
                // sit over it.
                SettingsDialog settingsDialog = SettingsDialog.newInstance(playerView);
                settingsDialog.setListener(this);
                settingsDialog.show(getSupportFragmentManager(), SettingsDialog.class.getName());
                controls.getVisibilityController().hide(true);
                break;


        }
        // Every item, handled here or not, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @NonNull
    public IPlayerView getPlayerView() {
        return playerView;
    }

    //region Player listener implementation
    @Override
    public void onError(@NonNull BranovexPlayerException error) {
        onErrorPlayer(error);
    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State newState) {

        // Playback reaching the Finished state closes the activity.
        if (newState == PlayerController.State.Finished) {
            finish();
        }

    }

    @Override
    public void onSeekTo(long windowPosInMs) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    }

    @Override
    public void onSeekRangeChanged(long min, long max) {
    }

    @Override
    public void onPlaybackPositionChanged(long playbackPositionMs) {
        // Acts as the first sign that playback has started: the first call chooses tracks, and
        // each call dismisses any error snackbar and nulls it so showMessageError can show a new
        // one later.
        if (!isTrailer) {
            setAudioSub();
            long init = TimeUnit.MILLISECONDS.toSeconds(playbackPositionMs) % 10;
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInformation, boolean displayIsTv) {
    }

    @Override
    public void onDurationChanged(long durationMs) {

    }

    @Override
    public void onPlayerModelChanged() {
    }

    @Override
    public void onFullyBuffered() {
    }
    //endregion

    //region Player methods

    private void initGetExtras() {
        if (getIntent() != null) {
            // Any exception from opening the player or reading the extras, including extras being
            // null, is logged and shown in an indefinite snackbar; fields not yet read keep their
            // defaults.
            try {
                Bundle extras = getIntent().getExtras();
                // The player is opened from the full extras bundle before the activity reads its
                // own keys from it.
                playerView.getPlayerController().open(extras);
                title = extras.getString("title");
                isTrailer = extras.getBoolean("trailer");
                mediaId = extras.getString("mediaId");
                language = extras.getString("language", "en");

            } catch (Exception e) {
                Log.e(TAG, "Error while opening player: " + e.getMessage(), e);
                Snackbar.make(playerView, "Error while opening player: " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            Snackbar.make(playerView, "No intent specified", Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    protected void setupToolbarConfig(){
        toolbar = getToolbar();
        // The default up arrow is turned off and replaced by a custom back icon that calls
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setTitleToolbar(title);
    }

    private void setTitleToolbar(String title){
        titleLabel.setText(title);
    }

    private void initPlayer() {
        quality.setVisibility(View.GONE);
        // Controls and progress bar are bound to the same player view and its controller.
        controls.bind(playerView);
        progressBar.bind(playerView.getPlayerController());
        hideSystemControls();
        // Hide the system bars again shortly after the navigation bar reappears
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                delayedHideSystemControls();
            }
        });
        // Registering last means listener callbacks such as onError or onStateChanged can only
        // arrive once the views are bound.
        playerView.getPlayerController().addPlayerListener(this);
    }

    private void delayedHideSystemControls() {
        // Re-hides the system bars 3000 ms after the navigation bar comes back.
        handler.postDelayed(this::hideSystemControls, 3000);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    private void hideSystemControls() {
        // Below API 19 a single legacy flag value is used; from 19 on, sticky immersive mode hides
        // the navigation bar.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            // Sticky immersive mode with the navigation bar hidden
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    private void onErrorPlayer(BranovexPlayerException error) {
        // Error types map as follows: behind-live-window reopens the stream, DRM key and manifest
        // failures show a retry snackbar, type 6 shows a dialog, and any other type is ignored.
        switch (error.getType()) {
            case BranovexPlayerException.TYPE_BEHIND_LIVE_WINDOW:
                // Re-open the player from its saved state
                Bundle state = new Bundle();
                // saveState must run before release so the reopen uses the captured state. A
                // failed reopen is logged and shows a retry snackbar.
                playerView.getPlayerController().saveState(state);
                playerView.getPlayerController().release();
                try {
                    playerView.getPlayerController().open(state);
                } catch (Exception e) {
                    Log.e(TAG, "Error re-opening stream: " + e, e);
                    showMessageError(R.string.loading_faild_error_player);
                }
                break;
            case BranovexPlayerException.TYPE_DRM_KEY_DOWNLOAD_ERROR:
                showMessageError(R.string.drm_error_player);
                break;
            case BranovexPlayerException.TYPE_MANIFEST_LOADING_FAILED:
                showMessageError(R.string.loading_faild_error_player);
                break;
            // Shows a dialog with the expire_descarga message; its error listener finishes the
            // activity.
            case 6:
                ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(R.string.expire_descarga);
                fragment.setErrorListener(() -> finish());
                fragment.show(getSupportFragmentManager(), ErrorDialogFragment.class.getName());
                break;
        }
    }

    private void showMessageError(int message) {
        // Only one snackbar at a time; its retry action finishes this activity and starts it again
        // with the same intent, so the player reopens from the original extras.
        if (snackbar == null) {
            snackbar = Snackbar.make(playerView, getString(message), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.reintentar, view -> {
                finish();
                startActivity(getIntent());
            });
            snackbar.show();
        }

    }

    //endregion

    private void setAudioSub() {
        if (!start) {
            // For each audio track, switch only while the current track's language differs from
            // `language`; for example, with language "es", current "en" and tracks [en, es, es],
            // the first "es" is selected and the later one is skipped because the current track
            // now matches.
            for (AudioTrack audioItem : playerView.getPlayerController().getAudioTracks()) {
                if (!playerView.getPlayerController().getAudioTrack().getLanguage().equals(language)) {
                    if (audioItem.getLanguage().equals(language)) {
                        playerView.getPlayerController().setAudioTrack(audioItem);
                    }
                }
            }
            // Each "es" subtitle track is selected in turn, so the last matching track in the list
            // stays selected.
            for (SubtitleTrack subItem : playerView.getPlayerController().getSubtitleTracks()) {
                if (subItem.getLanguage().equals("es")) {
                    playerView.getPlayerController().setSubtitleTrack(subItem);
                }
            }
        }
        start = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.getPlayerController().destroy();
    }

    private void initPreferences() {
        // The user repository is cast to UserLocalData so StyleBuilder can build the subtitle
        // style from stored preferences; the settings dialog can replace it later through
        // changeSubtitles.
        preferences = (UserLocalData) UserInteractor.getUserLocalRepositoryInstance(this);
        StyleBuilder styleBuilder = new StyleBuilder(this, preferences);
        playerView.getPlayerController().setSubtitlesStyle(styleBuilder.createSubtitleStyle());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores portrait after the superclass back handling, undoing the landscape lock from
        // onResume.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }
}
