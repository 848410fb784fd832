/*
 * Hosts MiKlicFragment as the single fragment of a SingleFragmentActivity and owns the text of the
 * screen's toolbar title. During onCreate it sets a back icon and the default title. It then
 * registers on the default EventBus so that any ChangeTitleEvent replaces the title text, and
 * onDestroy unregisters it. Camera and gallery results arrive through onActivityResult and go to
 * whichever PictureResultListener was last set. The options menu adds a Cast media route button.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.MiKlicFragment;
import com.ia.cinepolisklic.view.fragments.PerfilMiKlicFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MiKlicActivity extends SingleFragmentActivity {
    private static final int RC_TAKE_PICTURE = 201;
    private static final String TAG = MiKlicActivity.class.getName();

    @BindView(R.id.label_title)
    TextView mLabelTitle;

    private Toolbar mToolbar;
    /**
     * Receives the camera and gallery results. It must be set before a picture request returns,
     * because onActivityResult uses it directly.
     */
    private PictureResultListener mOnPictureResultListener;
    private MenuItem mMediaRouteMenuItem;  //***GoogleCast

    /**
     * Message posted on EventBus to replace the toolbar title text. newInstance and the public
     * constructor build the same object.
     */
    public static class ChangeTitleEvent {

        private String title;

        public static ChangeTitleEvent newInstance(String title) {
            return new ChangeTitleEvent(title);
        }

        public ChangeTitleEvent(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

    }

    /**
     * Callback for picture results. onPictureTaken gets only the result code, while
     * onPicturePicked also gets the URI of the chosen image.
     */
    public interface PictureResultListener {
        void onPictureTaken(int resultCode);
        void onPicturePicked(int resultCode, Uri pickedImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity's setup comes before the toolbar and
        // mLabelTitle are used.
        setupToolbarConfig();
        // Paired with the unregister in onDestroy, so title events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.MIKLIC);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void setupToolbarConfig() {
        mToolbar = getToolbar();
        // The built-in up arrow is turned off and replaced by a custom navigation icon whose tap
        // goes through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.ic_back_yellow);
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        setTitleToolbar(R.string.mi_klic_text_title);
    }

    private void setTitleToolbar(@StringRes int title) {
        mLabelTitle.setText(getString(title));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mi_klic;
    }

    @Override
    protected Fragment createFragment() {
        return new MiKlicFragment();
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. Because this touches a
     * view, events must be posted from the main thread.
     */
    @Subscribe
    public void onEvent(ChangeTitleEvent changeTitleEvent){
        mLabelTitle.setText(changeTitleEvent.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Si es la imagen tomada con la camara...
        if (requestCode == PerfilMiKlicFragment.REQUEST_TAKE_PICTURE){
            // Forwarded for every result code, including a cancelled capture, so the listener must
            // check resultCode itself.
            mOnPictureResultListener.onPictureTaken(resultCode);
        }else if (requestCode == PerfilMiKlicFragment.REQUEST_PICK_PICTURE){
            // A gallery result is forwarded only when an image URI came back, so a pick that
            // returns no data is dropped. Request codes other than these two are ignored.
            if (data != null && data.getData() != null){
                mOnPictureResultListener.onPicturePicked(resultCode, data.getData());
            }
        }
    }

    public void setOnPictureResultListener(PictureResultListener mOnPictureResultListener) {
        this.mOnPictureResultListener = mOnPictureResultListener;
    }


    //Metodos Chromecast
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the menu, then CastButtonFactory connects the media_route_menu_item entry to
        // the Cast framework. Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.base_menu_miklic, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }
    // ---- Chromecast
}
