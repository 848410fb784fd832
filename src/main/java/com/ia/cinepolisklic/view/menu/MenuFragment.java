/*
 * Drives the home screen's navigation drawer: it routes menu picks to activities, shows the user
 * header, and runs logout and profile-picture changes. initView creates the nav view, the Virtuoso
 * asset manager and the local user store. onActivityCreated needs those to bind the header, create
 * the HomeMenuPresenter once and install the click handlers. onResume redraws the header and fonts
 * for the current login state. A picture change runs from a header tap to the presenter, through
 * ChangePictureDialog and permission checks, to camera or picker intents started on the host
 * activity, and the results return through the PictureResultListener registered on HomeActivity.
 */
package com.ia.cinepolisklic.view.menu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.ia.cinepolisklic.GlideApp;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.presenters.home.HomeMenuContract;
import com.ia.cinepolisklic.presenters.home.HomeMenuPresenter;
import com.ia.cinepolisklic.view.activitys.AcercadeActivity;
import com.ia.cinepolisklic.view.activitys.AyudaActivity;
import com.ia.cinepolisklic.view.activitys.DescargaActivity;
import com.ia.cinepolisklic.view.activitys.DetrasDelCineActivity;
import com.ia.cinepolisklic.view.activitys.GenerosActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.HomeHBOActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.MiContenidoActivity;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.activitys.PremiosFestivalesActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.ChangePictureDialog;
import com.ia.cinepolisklic.view.utils.Utils;
import com.ia.cinepolisklic.view.widget.CustomTypefaceSpan;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.Virtuoso;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import pub.devrel.easypermissions.EasyPermissions;

public class MenuFragment extends BaseFragment implements HomeMenuContract.View, HomeActivity.PictureResultListener {

    private static final String TAG = MenuFragment.class.getName();

    /**
     * Request code shared by both permission prompts in onActivityResult, whether the picture is
     * to be taken or picked.
     */
    private static final int RC_TAKE_PICTURE = 201;

    /**
     * Request code under which ChangePictureDialog sends the user's choice back to this fragment's
     * onActivityResult.
     */
    private static int REQUEST_PICTURE_OPTION = 100;
    /**
     * Public because the camera and the picker are started on the host activity, so their results
     * reach the activity, not this fragment; code that matches those results needs these values.
     */
    public static int REQUEST_PICK_PICTURE = 101;
    public static int REQUEST_TAKE_PICTURE = 102;

    private static String TAG_PICTURE_DIALOG = ChangePictureDialog.class.getName();


    /**
     * mNavView is set in initView; the header views below are found only in onActivityCreated, so
     * they are null before it runs.
     */
    NavigationView mNavView;
    CircleImageView mPhotoUser;
    TextView mUserName;
    MaterialProgressBar mLoading;
    TextView mLogout;

    private HomeMenuContract.UserActionListener mActionListener;

    private MenuListener menuListener;

    private UserLocalRepository mUserLocalRepository;

    /**
     * Created in initView; the asset manager is used here only to delete all assets on logout.
     */
    private Virtuoso virtuoso = null;
    private IAssetManager assetManager = null;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_menu;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        virtuoso = new Virtuoso(getContext());
        assetManager = virtuoso.getAssetManager();
        mNavView = view.findViewById(R.id.side_menu);
        mUserLocalRepository  = UserInteractor.getUserLocalRepositoryInstance(getActivity());

        // Logged on every view initialization, so recreating the view reports the menu screen
        // again.
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.MENU);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes the fragment's destruction on to the presenter.
        mActionListener.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is built once per fragment instance and kept if onActivityCreated runs
        // again.
        if (mActionListener == null) {
            mActionListener = new HomeMenuPresenter(getActivity(), this,
                    Injection.provideImageRepository());
        }

        // The header widgets live in the nav view's first header view, not in the fragment root,
        // so they are looked up there.
        View parent = mNavView.getHeaderView(0);
        mPhotoUser = parent.findViewById(R.id.photo_user);
        mUserName = parent.findViewById(R.id.user_name);
        mLoading = parent.findViewById(com.cinepolis.klic.R.id.loading);
        mLogout = parent.findViewById(R.id.cerrar_sesion);


        mNavView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        // Only premios_y_festivales, detras_del_cine and ayuda check the network
                        // first; the other items start their activity directly, and an unknown id
                        // starts nothing.
                        switch (item.getItemId()) {
                            case R.id.generos:
                                startActivity(new Intent(getActivity(), GenerosActivity.class));
                                break;
                            case R.id.premios_y_festivales:
                                if(Utils.isNetworkAvailableCompat(getActivity())) {
                                    startActivity(new Intent(getActivity(), PremiosFestivalesActivity.class));
                                }else
                                    menuListener.notNetwork();
                                break;
                            case R.id.detras_del_cine:
                                if(Utils.isNetworkAvailableCompat(getActivity())) {
                                    startActivity(new Intent(getActivity(), DetrasDelCineActivity.class));
                                }else
                                    menuListener.notNetwork();
                                break;
                            case R.id.descargas:
                                startActivity(new Intent(getActivity(), DescargaActivity.class));
                                break;
                            case R.id.mi_klic:
                                // Decides by the stored login state, not by the item title;
                                // setHeaderLayoutMain retitles menu item 0 according to the same
                                // state.
                                if(mUserLocalRepository.isUserLogged()) {
                                    startActivity(new Intent(getActivity(), MiKlicActivity.class));

                                }else{
                                    startActivity(new Intent(getActivity(), LoginActivity.class));

                                }
                                break;
                            case R.id.mi_contenido:
                                startActivity(new Intent(getActivity(), MiContenidoActivity.class));
                                break;
                            case R.id.hbo:
                                startActivity(new Intent(getActivity(), HomeHBOActivity.class));
                                break;
                            case R.id.ayuda:
                                if(Utils.isNetworkAvailableCompat(getActivity())) {
                                    startActivity(new Intent(getActivity(), AyudaActivity.class));
                                }else
                                    menuListener.notNetwork();
                                break;
                            case R.id.acerca_de:
                                Intent intent = new Intent(getActivity(),AcercadeActivity.class);
                                startActivity(intent);
                                break;
                        }
                        // Runs after every pick, even one that opened nothing or only reported no
                        // network; returning true marks the item as selected.
                        menuListener.closeDrawers();
                        return true;
                    }
                }
        );

        initButtons();


        // Hands the descargas item to HomeActivity; the cast requires the host to be a
        // HomeActivity, otherwise a ClassCastException is thrown here.
        MenuItem view =  mNavView.getMenu().findItem(R.id.descargas);
        ((HomeActivity)getActivity()).setView(view);
    }

    private void initButtons() {
        // Tapping the photo does nothing when logged out; when logged in, the drawer closes before
        // the presenter starts the picture change.
        mPhotoUser.setOnClickListener(v -> {
            if(mUserLocalRepository.isUserLogged()) {
                menuListener.closeDrawers();
                mActionListener.changeProfilePicture();
            }
        });

        // Logout order: the Facebook session ends, LoginActivity is started, and then the cached
        // profile bitmap, the stored user data and all asset-manager content are cleared. Next the
        // Pinpoint endpoint's user id is overwritten and sent. The host activity finishes last,
        // after the steps that still use getActivity and getContext.
        mLogout.setOnClickListener(v -> {
            LoginManager.getInstance().logOut();
            startActivity(new Intent(new Intent(getActivity(), LoginActivity.class)));
            ((KlicApplication)getActivity().getApplicationContext()).setImageProfile(null);
            mUserLocalRepository.clearData();
            assetManager.deleteAll();
            EndpointProfile endpointProfile = ((KlicApplication)getContext().getApplicationContext()).getPinpointManager().getTargetingClient().currentEndpoint();
            endpointProfile.getUser().setUserId("");
            ((KlicApplication)getContext().getApplicationContext()).getPinpointManager().getTargetingClient().updateEndpointProfile(endpointProfile);
            getActivity().finish();
        });

    }

    /**
     * Relies on menu order: items 0 to 2 are retitled or shown by index, not by id. When logged
     * in, it shows them and the logout entry, writes the name as first name, a space and last
     * name, and sets a yellow border.
     */
    private void setHeaderLayoutMain() {
        if (mUserLocalRepository.isUserLogged()) {
            mNavView.getMenu().getItem(0).setTitle(R.string.mi_klic); //mi klic menu item
            mNavView.getMenu().getItem(1).setVisible(true); //mi contenido menu item
            mNavView.getMenu().getItem(2).setVisible(true); //klic hbo menu item
            mLogout.setVisibility(View.VISIBLE); //Cerrar sesion
            mUserName.setText(mUserLocalRepository.getUserName() + " " + mUserLocalRepository.getUserLastName());
            mPhotoUser.setBorderColor(getResources().getColor(R.color.yellow));

            // With no stored picture URL, and no bitmap cached on the application, a placeholder
            // is shown and the presenter fetches the picture by user id. If a bitmap is cached,
            // nothing is done here because onResume has already shown it.
            if(mUserLocalRepository.getUrlImageProfile().isEmpty()) {
                if(((KlicApplication)getActivity().getApplicationContext()).getImageProfile()==null) {
                    Glide.with(this).load(R.drawable.asset_nophoto).into(mPhotoUser);
                mActionListener.getPictureProfile(mUserLocalRepository.getUserId());
                }
            } else {
                // A stored URL is loaded with Glide, showing asset_nophoto while loading and on
                // failure, cropped to fill the circle.
                GlideApp.with(this)
                        .load(mUserLocalRepository.getUrlImageProfile())
                        .error(R.drawable.asset_nophoto)
                        .placeholder(R.drawable.asset_nophoto)
                        .centerCrop()
                        .into(mPhotoUser );
            }
        } else {
            // Logged out: item 0 becomes the sign-in entry, items 1 and 2 are hidden, logout is
            // hidden, and the unlogged avatar and the disabled border colour are set.
            mNavView.getMenu().getItem(0).setTitle(R.string.iniciar_sesion);
            mNavView.getMenu().getItem(1).setVisible(false);
            mNavView.getMenu().getItem(2).setVisible(false);
            mUserName.setText(getString(R.string.bienvenido));
            mPhotoUser.setBorderColor(getResources().getColor(R.color.border_user_disable));
            mPhotoUser.setImageDrawable(getResources().getDrawable(R.drawable.asset_unlogged));
            mLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached bitmap is applied before setHeaderLayoutMain, which leaves it in place when
        // no URL is stored but replaces it with the URL image otherwise.
        if (mUserLocalRepository.isUserLogged()){
            setPicture(((KlicApplication) getActivity().getApplication()).getImageProfile());
        }
        setHeaderLayoutMain();
        // Fonts are reapplied on each resume because setHeaderLayoutMain resets item 0's title to
        // a plain string resource, which drops the earlier span.
        setFontNav();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement MenuListener; otherwise attaching fails with a
            // ClassCastException whose message is the activity's string form.
            menuListener = (MenuListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers for camera and picker results only when the host is a HomeActivity; any other
        // host gets no registration.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).setOnPictureResultListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results from the picture-option dialog are handled, and the picture_result extra
        // picks the branch. Taking a picture needs CAMERA and READ_EXTERNAL_STORAGE, and picking
        // needs READ_EXTERNAL_STORAGE. If a permission is not yet granted, only the permission
        // prompt is shown and the presenter is not called in this pass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICTURE_OPTION) {
                String tagResult = data.getStringExtra("picture_result");
                switch (tagResult) {
                    case "take_picture":
                        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA) &&
                                EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                ) {
                            mActionListener.takePicture();
                        } else {
                            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_TAKE_PICTURE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        break;
                    case "pick_picture":
                        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            mActionListener.pickPicture();
                        } else {
                            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_TAKE_PICTURE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        break;
                }

            }
        }
    }

    @Override
    public void showPictureDialog() {
        ChangePictureDialog dialog = new ChangePictureDialog();
        // Targets this fragment with REQUEST_PICTURE_OPTION so the dialog can send its choice to
        // onActivityResult above.
        dialog.setTargetFragment(this, REQUEST_PICTURE_OPTION);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_PICTURE_DIALOG);
    }

    @Override
    public void setPicture(@Nullable Bitmap pictureResized) {
        // A non-null bitmap is also cached on the application so later resumes can show it without
        // reloading; null clears the photo view by setting resource 0.
        if (pictureResized != null) {
            ((KlicApplication)getActivity().getApplicationContext()).setImageProfile(pictureResized);
            mPhotoUser.setImageBitmap(pictureResized);
        } else {
            mPhotoUser.setImageResource(0);
        }

    }

    @Override
    public void launchPictureActivity(Intent takePictureIntent) {

        // Starts the capture only if some installed activity can handle the intent; otherwise
        // nothing happens and no error is shown.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
        }

    }

    @Override
    public void launchPicturePicker(Intent intent) {

        Intent intentReturn = new Intent();
        intentReturn.setType("image/*");
        intentReturn.setAction(Intent.ACTION_GET_CONTENT);

        // Shows a chooser for the intent passed in and starts it from the host activity, so the
        // result goes there under REQUEST_PICK_PICTURE.
        getActivity().startActivityForResult(Intent.createChooser(intent, "Select A Picture"), REQUEST_PICK_PICTURE);
    }

    @Override
    public void setAvatar(String avatar) {
        Glide.with(this).load(avatar).into(mPhotoUser);
    }

    @Override
    public void showProgress(boolean visible) {
        setProgressState(visible);
    }

    private void setProgressState(Boolean state) {
        // True shows the header spinner; false removes it from the layout.
        if (state)
            mLoading.setVisibility(View.VISIBLE);
        else
            mLoading.setVisibility(View.GONE);
    }

    @Override
    public void showError(boolean visible) {

    }

    @Override
    public void showMessageError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPictureTaken(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // Passes the photo view's current pixel size as the size to fit the picture to; the
            // size is 0 if the view has not been laid out yet.
            mActionListener.pictureWasTaken(mPhotoUser.getWidth(), mPhotoUser.getHeight());
        }
    }

    @Override
    public void onPicturePicked(int resultCode, Uri data) {
        if (resultCode == Activity.RESULT_OK) {
            // Same as above, plus the Uri of the picked image.
            mActionListener.pictureWasPicked(data, mPhotoUser.getWidth(), mPhotoUser.getHeight());
        }
    }

    /**
     * Applies the font to each top-level item and to each item of its submenu, one level deep;
     * deeper menus are not walked.
     */
    private void setFontNav(){

        //Retriving Menu and MenuItem
        Menu navMenu = mNavView.getMenu();
        MenuItem mi;
        MenuItem subMenuItem;
        SubMenu subMenu;

        //Looping from outer menu to innermost menu
        for(int i =0; i < navMenu.size(); i++){
            mi = navMenu.getItem(i);

            //for applying a font to subMenu ...
            subMenu = mi.getSubMenu(); //getting suMenu from Menu Item
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }
    }


     private void applyFontToMenuItem(MenuItem mi) {
        // A new Typeface is loaded from assets for every item, and the span covers the whole
        // title, from 0 to its length.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf" );
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

}
