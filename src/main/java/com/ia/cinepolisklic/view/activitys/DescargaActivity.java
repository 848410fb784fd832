/*
 * Lists the queued and finished downloads held by the Virtuoso SDK, and lets the user pause,
 * resume, cancel, delete and play them offline. initView creates the SDK client and its asset
 * manager, then starts two cursor loaders. Their results feed two MovieDownloadAdapter instances,
 * joined in one MergeAdapter behind the ListView. onResume registers the engine and queue
 * observers and binds the service, and onPause undoes both, so SDK callbacks reach this screen
 * only between those calls. Playback runs from onPlay, through an optional TimeMovieDialog that
 * calls back onResetTime, to playMovieOffline, which builds a player intent that carries a DRM
 * configuration.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.commonsware.cwac.merge.MergeAdapter;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.services.ApiClient;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.view.adapters.MovieDownloadAdapter;
import com.ia.cinepolisklic.view.adapters.OnItemDownloadListener;
import com.ia.cinepolisklic.view.base.BaseActivity;
import com.ia.cinepolisklic.view.dialogs.error.ConfigWifiDialogFragment;
import com.ia.cinepolisklic.view.dialogs.error.ErrorDialogFragment;
import com.ia.cinepolisklic.view.dialogs.player.TimeMovieDialog;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.utils.UtilsNetwork;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.EngineObserver;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.Observers;
import com.briridor.virtuososdk.client.QueueObserver;
import com.briridor.virtuososdk.client.ServiceException;
import com.briridor.virtuososdk.client.Virtuoso;

import java.net.MalformedURLException;
import java.util.Set;

public class DescargaActivity extends BaseActivity
        implements OnItemDownloadListener, TimeMovieDialog.OnTimeMovieListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = DescargaActivity.class.getName();
    /**
     * A long press sets this flag, so the next plain click hides the delete action instead of
     * showing it; that click then clears the flag.
     */
    private boolean band = false;
    private Virtuoso virtuoso = null;
    private IAssetManager assetManager = null;

    private IService connectedService;
    private MergeAdapter adapter = new MergeAdapter();

    private LoaderManager loaderManager;

    /**
     * Both adapters are created once in initView. Only the queue adapter receives engine status
     * values, from the engine observer and from the pause option.
     */
    private MovieDownloadAdapter movieQueueAdapter;
    private MovieDownloadAdapter movieCompleteAdapter;

    // The columns we are interested in displaying in the ListView
    static final String[] PROJECTION = {
            "_id",
            "uuid",
            "contentType",
            "assetId",
            "errorType",
            "errorCount",
            "description",
            "eap",
            "ead",
            "endWindow",
            "firstPlayTime",
            "completeTime",
            "activePercentOfDownloads",
            "expectedSize"
    };

    /**
     * Adapter type for queued downloads.
     */
    static final int ADAPTER_TYPE_QUEUE 		= 1;
    /**
     * Adapter type for completed downloads.
     */
    static final int ADAPTER_TYPE_DOWNLOADED 	= 2;

    private static final int LOADER_ID_QUEUED		= 1;
    private static final int LOADER_ID_DOWNLOADED   = 2;

    /**
     * Set in onResume before bind and cleared in onPause before unbind; neither callback does any
     * work here.
     */
    private IService.IConnectionObserver mConnectionObserver = new IService.IConnectionObserver() {

        @Override
        public void connected()
        {
            runOnUiThread(() -> {
            });
        }

        @Override
        public void disconnected()
        {
        }
    };

    /**
     * Engine status changes go to the queue adapter only; the completed list never receives them.
     */
    private Observers.IEngineObserver mEngineObserver = new EngineObserver() {

        @Override
        public void engineStatusChanged(int status)
        {
            movieQueueAdapter.setStatus(status);
        }

        @Override
        public void settingChanged(int setting)
        {
            Log.i(TAG, "settingChanged");
        }

        @Override
        public void backplaneSettingChanged(int setting)
        {
            Log.i(TAG, "backplaneSettingChanged");
        }
    };

    /**
     * The queue observer only logs asset parse errors.
     */
    private Observers.IQueueObserver mQueueObserver = new MyQueueObserver();

    @BindView(R.id.downloads)
    ListView downloads;

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    @BindView(R.id.content_no_hay_descargas)
    LinearLayout contentNoDownload;

    private Toolbar mToolbar;

    private Menu mMenu;

    /**
     * title, contentId, mediaId and time hold the last onPlay request, so onResetTime can replay
     * it after the dialog closes.
     */
    private String title;
    private String contentId;
    private String mediaId;
    private long time;
    /**
     * The SDK asset that onPlay looked up; playMovieOffline and buildPlayerIntent read it rather
     * than taking it as an argument.
     */
    private IAsset asset;
    /**
     * This instance supplies the Wi-Fi-only preference in the resume path, while
     * userLocalRepository supplies the user id for the DRM configuration.
     */
    private UserLocalRepository mUserLocalRepository;
    private boolean isDelete;
    /**
     * True when the screen was opened with ACTION_VIEW; back navigation then goes to HomeActivity
     * while a network is available.
     */
    private boolean isOpenApp;
    private UserLocalRepository userLocalRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_descarga;
    }

    @Override
    public void initView()
    {

        super.initView();

        // The asset manager must exist before the loaders start, because onCreateLoader reads it
        // for both content URIs and creates no loader while it is null.
        virtuoso = new Virtuoso(getApplicationContext());
        assetManager = virtuoso.getAssetManager();

        connectedService = virtuoso.getService();

        loaderManager = getSupportLoaderManager();

        // The two ids select the queue or the downloaded table in onCreateLoader and
        // onLoadFinished.
        loaderManager.initLoader(LOADER_ID_QUEUED, null, this);
        loaderManager.initLoader(LOADER_ID_DOWNLOADED, null, this);

        if(virtuoso != null)
            connectedService = virtuoso.getService();
        else
            connectedService = null;

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action))
            isOpenApp = true;

        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.MIS_DESCARGAS);

        userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);

        // The null checks keep a repeated initView from adding the same adapter to the
        // MergeAdapter twice. The queue adapter is added first, so queued rows are listed above
        // completed ones.
        if (movieQueueAdapter == null) {
            movieQueueAdapter = new MovieDownloadAdapter(this,
                    null,
                    this);
            movieQueueAdapter.setAdapterType(ADAPTER_TYPE_QUEUE);
            adapter.addAdapter(movieQueueAdapter);
        }

		if (movieCompleteAdapter == null) {
			movieCompleteAdapter = new MovieDownloadAdapter(this,
                    null,
                    this);
			movieCompleteAdapter.setAdapterType(ADAPTER_TYPE_DOWNLOADED);
			adapter.addAdapter(movieCompleteAdapter);
		}

        downloads.setAdapter(adapter);
    }

    // Lifecycle
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the toolbar icon, listener and title are set again each time
        // the screen returns.
        setupToolbarConfig();
        if(virtuoso != null) {
            virtuoso.addObserver(mEngineObserver);
            virtuoso.addObserver(mQueueObserver);
        } else {
            Log.w(TAG, "problem");
        }

        // Bind to connected service
        if(connectedService != null)
        {
            // The observer is set before bind so that connection callbacks have a receiver.
            connectedService.setConnectionObserver(mConnectionObserver);
            connectedService.bind();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();

        if(virtuoso != null) {
            virtuoso.removeObserver(mEngineObserver);
            virtuoso.removeObserver(mQueueObserver);
        }

        if(connectedService  != null)
        {
            // The observer is cleared before unbind so that no callback reaches a paused screen.
            connectedService.setConnectionObserver(null);
            connectedService.unbind();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_delete, menu);
        // showMenu and hideMenu dereference mMenu, so they need this method to have run first.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_item) {
            // Deletes every checked item in both lists, then hides the delete action.
            handleOp();
            hideMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        // Mirrors the first branch of onBackPressed, except that it finishes this activity instead
        // of using the top and single-top flags.
        mToolbar.setNavigationOnClickListener((View v) -> {
            if(isOpenApp && Utils.isNetworkAvailableCompat(this)) {
                        startActivity(new Intent(DescargaActivity.this, HomeActivity.class));
                        finish();
            } else {
                onBackPressed();
            }
        });
        setTitleToolbar(R.string.mi_klic_text_download_title);
    }

    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    public void onResetTime(boolean isReset) {
        // A reset plays from the start; otherwise playback uses the time onPlay stored before showing the dialog.
        playMovieOffline(isReset ? 0L : time, mediaId, contentId, title);
    }

    @Override
    public void onItemClick(boolean check) {
        // Toggle trace: with band false, a click shows the delete action. After a long press (band
        // true), the next click hides it and resets band, so the click after that shows it again.
        if (!band) {
            showMenu();
        } else {
            hideMenu();
            band = false;
        }
    }

    @Override
    public boolean onLongItemClick(boolean check) {
        // Returns true to consume the long press, so no plain click follows from it.
        this.band = true;
        showMenu();
        return true;
    }

    @Override
    public void onPlay(String mediaId, String contentId, String title, long time) {
        // The asset is looked up before the fields are stored; playMovieOffline uses this field
        // whether it runs now or later from onResetTime.
        asset = VirtuosoUtilKt.getVirtuosoAsset(assetManager, contentId);
        this.mediaId = mediaId;
        this.contentId = contentId;
        this.title = title;
        this.time = time;
        // A time of 0 plays at once from 0. Any other value asks through TimeMovieDialog whether
        // to restart or resume. For example, time 120000 shows the dialog, and onResetTime(false)
        // then passes 120000 on.
        if (time == 0) {
            playMovieOffline(time, mediaId, contentId, title);
        } else {
            TimeMovieDialog dialog = TimeMovieDialog.newInstance(title);
            dialog.setListener(this);
            dialog.show(getActivitySupportFragmentManager(), TimeMovieDialog.class.getName());
        }
    }

    @Override
    public void onClickCircularProgress(View mCircularProgress, int downloadId, int status, int size) {
        PopupMenu popupMenu = new PopupMenu(this, mCircularProgress);
        try {
            // A paused engine, or an item status of 2 (the same value the pause option sets on the
            // queue adapter), offers only resume. Otherwise the menu offers pause and cancel.
            if (connectedService.getStatus() == Common.EngineStatus.PAUSED || status == 2) {
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_reanudar));
            } else {
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_pausear));
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_cancelar_descarga));
            }
        } catch (ServiceException e) {
            // If the status check throws, the menu follows this item's status alone.
            e.printStackTrace();
            if (status == 2) {
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_reanudar));
            } else {
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_pausear));
                popupMenu.getMenu().add(getString(R.string.detail_movie_descargar_cancelar_descarga));
            }
        }

        // Options are matched by title text, so these literals must equal the text of the string
        // resources added above, or no case runs. The listener returns false.
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
            String option = item.getTitle().toString();
            switch (option) {
                case "Reanudar descarga":
                    // This is true only when the Wi-Fi-only preference is on and the current
                    // network is not Wi-Fi. With preference true and Wi-Fi false, true != false
                    // holds and the dialog shows. With the preference off, the whole condition is
                    // false on any network.
                    if (UtilsNetwork.isWifi(this) != mUserLocalRepository.getWifi() && this.mUserLocalRepository.getWifi()) {
                        ConfigWifiDialogFragment dialog = ConfigWifiDialogFragment.newInstance(R.string.solo_wifi);
                        dialog.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());

                    } else {
                        // The size divided by 1,000,000 must be at least 500. For example,
                        // 499,999,999 gives 499 and shows the low-storage dialog, while
                        // 500,000,000 gives 500 and continues.
                        if (Utils.getTotalSizeDevice() / 1000000L >= 500L) {
                            if (Utils.isNetworkAvailableCompat(this)) {
                                try {
                                    // Errors are reset for this download id only. resumeDownloads
                                    // takes no id and applies to the service's downloads as a
                                    // whole.
                                    assetManager.getQueue().resetErrors(downloadId);
                                    connectedService.resumeDownloads();
                                } catch (ServiceException e1) {
                                    e1.printStackTrace();
                                    ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance(R.string.unknown_error_player);
                                    errorDialog.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
                                }
                            } else {
                                ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(R.string.unknown_error_player);
                                dialog.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
                            }
                        } else {
                            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(R.string.storage_low);
                            dialog.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
                        }
                    }
                    break;
                case "Pausar descarga":
                    try {
                        // pauseDownloads also takes no id. The queue adapter gets status 2 only if
                        // the pause call does not throw.
                        connectedService.pauseDownloads();
                        movieQueueAdapter.setStatus(2);
                    } catch (ServiceException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "Cancelar descarga":
                    // Cancelling removes the asset by its download id, the same call used for
                    // deletion.
                    assetManager.delete(downloadId);
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    private void showMenu() {
        MenuItem menu = mMenu.findItem(R.id.delete_item);
        // Visibility changes only when it differs, so repeated calls are harmless.
        if (!menu.isVisible()) {
            menu.setVisible(true);
        }
    }

    private void hideMenu() {
        MenuItem menu = mMenu.findItem(R.id.delete_item);
        if (menu.isVisible()) {
            menu.setVisible(false);
        }
    }

    /**
     * A new session id is generated on each call. The content id identifies the content, and the
     * media id becomes the offline id of the configuration.
     */
    public DrmConfiguration getDrmOffilineConfig(String mediaId, String contentId) {
        return new DrmTodayConfiguration.Builder(
                ApiClient.stubUrl("https://lic.drmtoday.com"),
                userLocalRepository.getUserId(),
                Utils.generateSessionId(),
                "YOUR_DRMTODAY_MERCHANT",
                contentId,
                Drm.BestAvailable)
                .offlineId(mediaId)
                .get();
    }


    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader (int id, @Nullable Bundle args) {
        Log.i(TAG, "onCreateLoader " +  id);
        Uri uri;
        CursorLoader ret = null;
        // Returns null for an unknown id, or while the asset manager is missing.
        if (id == LOADER_ID_QUEUED && assetManager != null) {
            Log.d(TAG, "Creating Queued Loader");
            uri = assetManager.getQueue().CONTENT_URI();
            ret = new CursorLoader(this, uri, PROJECTION, null, null, null);
        } else if (id == LOADER_ID_DOWNLOADED && assetManager != null){
            Log.d(TAG, "Creating Downloaded Loader");
            uri =  assetManager.getDownloaded().CONTENT_URI();
            ret = new CursorLoader(this,
                    uri,
                    PROJECTION,
                    null,
                    null,
                    null);
        }
        return ret;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (id == LOADER_ID_QUEUED && assetManager != null) {
            Log.d(TAG, "Finish Queued Loader");
            // The cursor is tied to the queue's content URI, so changes posted there make the
            // loader reload and call this method again.
            cursor.setNotificationUri(getContentResolver(), assetManager.getQueue().CONTENT_URI());
            movieQueueAdapter.swapCursor(cursor);
            // Either list having rows reveals the ListView. The check below runs after both
            // branches and restores the empty view only when both adapters are empty. For example,
            // 0 queued and 3 downloaded rows keep the list visible, while 0 and 0 show the empty
            // layout.
            if (cursor.getCount() > 0) {
                contentNoDownload.setVisibility(View.GONE);
                downloads.setVisibility(View.VISIBLE);
            }
        } else if (id == LOADER_ID_DOWNLOADED && assetManager != null) {
            Log.d(TAG, "Finish Downloaded Loader");
            cursor.setNotificationUri(getContentResolver(), assetManager.getDownloaded().CONTENT_URI());
            movieCompleteAdapter.swapCursor(cursor);
            if (cursor.getCount() > 0) {
                contentNoDownload.setVisibility(View.GONE);
                downloads.setVisibility(View.VISIBLE);
            }
        }
        if (movieCompleteAdapter.isEmpty() && movieQueueAdapter.isEmpty()) {
            contentNoDownload.setVisibility(View.VISIBLE);
            downloads.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        int id = loader.getId();
        // Only the downloaded adapter releases its cursor here.
        if (id == LOADER_ID_DOWNLOADED && movieCompleteAdapter != null){
            Log.d(TAG, "Resetting Downloaded Loader");
            movieCompleteAdapter.swapCursor(null);
        }
    }

    /**************************
     * Queue Observer
     *************************/
    private class MyQueueObserver extends  QueueObserver
    {

        @Override
        public void engineEncounteredErrorParsingAsset(String mAssetId) {
            Log.e(TAG, "Failed to parse asset but observer unavailable to report issue");
        }

    }

    @Override
    public void onBackPressed() {
        // Three outcomes: opened by ACTION_VIEW and online, it goes to HomeActivity. Otherwise
        // online, it performs normal back navigation. Offline, it shows an error dialog whose
        // listener calls finishAffinity.
        if (isOpenApp && Utils.isNetworkAvailableCompat(this)) {
            startActivity(new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            if (Utils.isNetworkAvailableCompat(this)) {
                super.onBackPressed();
            } else {
                ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(R.string.descarga_movie_text_back_no_internet);
                dialog.show(getActivitySupportFragmentManager(), ErrorDialogFragment.class.getName());
                dialog.setErrorListener(this::finishAffinity);
            }
        }
    }

    @Override
    public void onDeleteMovie(int id) {
        assetManager.delete(id);
    }

    private void handleOp() {
        // Each set is cleared only after its ids are deleted, because keySet is a view backed by
        // the map, and clearing the map first would leave nothing to delete. Ids from both lists
        // go to the same assetManager.delete.
        Set<Integer> resultSet = movieCompleteAdapter.getCheckes().keySet();
        deleteSet(resultSet);
        movieCompleteAdapter.getCheckes().clear();
        resultSet = movieQueueAdapter.getCheckes().keySet();
        deleteSet(resultSet);
        movieQueueAdapter.getCheckes().clear();
    }

    private void deleteSet(Set<Integer> resultSet) {
        for (int i : resultSet) {
            assetManager.delete(i);
        }
    }

    /**
     * slug carries the content id and becomes the DRM content id in getDrmOffilineConfig.
     */
    private void playMovieOffline(Long positionToPlay, String mediaId, String slug, String mediaName) {
        try {
            Intent openIntent = buildPlayerIntent(asset, positionToPlay, mediaId, slug, mediaName);
            // The play start event is logged with the asset's id and uuid before the player opens.
            Common.Events.addPlayStartEvent(this, asset.getAssetId(), asset.getUuid());
            startActivity(openIntent);
        } catch (Exception e) {
            // Any failure while building the intent, logging the event or starting the player is
            // rethrown unchecked.
            throw new RuntimeException("Not a playable virtuoso file", e);
        }
    }

    private Intent buildPlayerIntent(IAsset asset, Long positionToPlay, String mediaId, String slug, String mediaName) throws MalformedURLException {
        // The URL stays null unless the asset is segmented and has a playlist; the player then
        // receives a null INTENT_URL.
        String url = null;
        // Type 4: segmented asset
        if (asset.getType() == Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER) {
            ISegmentedAsset sa = (ISegmentedAsset) asset;
            if (sa.getPlaylist() != null)
                url = sa.getPlaylist().toString();
        }

        // mediaId is sent under two keys, and the position goes in as a Long extra.
        return new Intent(this, PlayerOffline.class)
                .putExtra("INTENT_URL", url)
                .putExtra("INTENT_DOWNLOAD_ID",  mediaId)
                .putExtra("INTENT_DRM_CONFIGURATION", getDrmOffilineConfig(mediaId, slug))
                .putExtra("title", mediaName)
                .putExtra("mediaId", mediaId)
                .putExtra("INTENT_POSITION_TO_PLAY", positionToPlay)
                .putExtra("INTENT_HD_CONTENT_FILTER", 30);
    }

}
