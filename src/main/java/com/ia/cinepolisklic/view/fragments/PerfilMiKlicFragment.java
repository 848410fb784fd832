/*
 * Runs the profile screen. It fills the name fields from the local user repository and shows the
 * profile picture cached on the application object, falling back to a placeholder. From here the
 * user can save names, change the password or change the picture. For a new picture, a
 * ChangePictureDialog targeted at this fragment returns an option; after permission checks the
 * presenter launches the camera or the picker through the host activity. MiKlicActivity then
 * reports back via the PictureResultListener registered in onAttach, and the presenter answers
 * through setPicture. The shared isSave flag decides whether progress is a modal dialog or the
 * inline bar.
 */
package com.ia.cinepolisklic.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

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
import com.ia.cinepolisklic.presenters.profile.UpdateUserDataContract;
import com.ia.cinepolisklic.presenters.profile.UpdateUserDatePresenter;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.base.BaseFragment;
import com.ia.cinepolisklic.view.dialogs.ChangePasswordDialog;
import com.ia.cinepolisklic.view.dialogs.ChangePictureDialog;
import com.ia.cinepolisklic.view.dialogs.success.SuccessDialogFragment;
import com.ia.cinepolisklic.view.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class PerfilMiKlicFragment extends BaseFragment implements MiKlicActivity.PictureResultListener,
        HomeMenuContract.View, UpdateUserDataContract.View {

    /**
     * Request codes for the camera and picker intents. They are started from the host activity, so
     * the results reach the activity, which relays them through onPictureTaken and
     * onPicturePicked.
     */
    public static int REQUEST_PICK_PICTURE = 101;
    public static int REQUEST_TAKE_PICTURE = 102;
    /**
     * Target request code given to ChangePictureDialog; onActivityResult only reacts to results
     * carrying it.
     */
    private static int REQUEST_PICTURE_OPTION = 100;
    /**
     * Shared by both permission requests: camera plus storage, and storage only.
     */
    private static final int RC_TAKE_PICTURE = 201;
    /**
     * Tag used both by the camera click and by showPictureDialog when showing the picture dialog.
     */
    private static String TAG_PICTURE_DIALOG = ChangePictureDialog.class.getName();
    @BindView(R.id.photo_user)
    CircleImageView mPhotoUser;

    @BindView(R.id.camera)
    ImageView mCamera;

    @BindView(R.id.text_apellidos)
    TextInputLayout mTextApellidos;

    @BindView(R.id.text_nombres)
    TextInputLayout mTextNombres;

    @BindView(R.id.nombres)
    EditText mNombres;

    @BindView(R.id.apellidos)
    EditText mApellidos;

    @BindView(R.id.btn_guardar_cambios)
    Button mGuardarCambios;

    @BindView(R.id.btn_cambiar_contraseña)
    Button mCambiarContrasena;

    @BindView(com.cinepolis.klic.R.id.loading)
    MaterialProgressBar mLoading;
    /**
     * Modal dialog created by setProgressState; stays null until the first save or password change
     * shows progress.
     */
    private ProgressDialog progressDialog;
    /**
     * True for name saves and password changes, false for picture changes. Read by showProgress to
     * pick the indicator and by setProgressState to pick the dialog message.
     */
    private boolean isSave;
    /**
     * Kept so showSuccessUpdatePassword can dismiss the dialog that started the request.
     */
    private ChangePasswordDialog mChangePasswordDialog;
    UpdateUserDataContract.UpdateUserDataListener mUpdateUserDataListener;
    private HomeMenuContract.UserActionListener mActionListener;

    private UserLocalRepository mUserLocalRepository;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_perfil_mi_klic;
    }

    @Override
    public void initView(View view, Bundle savedStateInstance) {
        super.initView(view, savedStateInstance);
        // setPicture caches the bitmap on the application object, so a recreated fragment can show
        // the last picture without reloading it.
        if (((KlicApplication)getActivity().getApplicationContext()).getImageProfile() != null) {
            mPhotoUser.setImageBitmap(((KlicApplication)getActivity().getApplicationContext()).getImageProfile());
        } else {
            mPhotoUser.setImageDrawable(getResources().getDrawable(R.drawable.asset_nophoto));
        }
        // Must be assigned before setInfoUser, which reads the stored first and last names from
        // it.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(getActivity());

        setInfoUser();
        FirebaseAnalyticsKlic.newInstance(getContext()).screenEvent(ConstantsFirebaseAnalytics.Screens.INFORMACION_PERFIL);
    }

    private void setInfoUser() {

        mNombres.setText(mUserLocalRepository.getUserName());
        mApellidos.setText(mUserLocalRepository.getUserLastName());

    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbarConfig();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click lambdas read the presenters only when clicked, so wiring them before the
        // presenters are created is fine.
        initButtons();
        // The null checks keep the existing presenters if onActivityCreated runs again on the same
        // instance.
        if (mActionListener == null) {
            mActionListener = new HomeMenuPresenter(getActivity(), PerfilMiKlicFragment.this,
                    Injection.provideImageRepository());
        }
        if (mUpdateUserDataListener == null) {
            mUpdateUserDataListener = new UpdateUserDatePresenter(getActivity(), PerfilMiKlicFragment.this,
                    Injection.provideUserRepository());
        }
    }

    private void initButtons() {
        mCamera.setOnClickListener(view -> {
            // False, so a later showProgress(true) during picture processing uses the inline bar
            // instead of the modal dialog.
            isSave = false;
            ChangePictureDialog changePictureDialog = new ChangePictureDialog();
            changePictureDialog.setTargetFragment(PerfilMiKlicFragment.this, REQUEST_PICTURE_OPTION);
            changePictureDialog.show(getActivity().getSupportFragmentManager(), TAG_PICTURE_DIALOG);
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.MI_KLIC,
                    ConstantsFirebaseAnalytics.Events.CAMBIAR_FOTO);
        });

        mGuardarCambios.setOnClickListener(view -> {
            isSave = true;
            // Passes the raw field text. Name validation problems can come back through
            // showErrorNames and showErrorLastName.
            mUpdateUserDataListener.onSetUserData(mNombres.getText().toString(), mApellidos.getText().toString());
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.MI_KLIC,
                    ConstantsFirebaseAnalytics.Events.CAMBIAR_NOMBRE);
        });

        mCambiarContrasena.setOnClickListener(view -> {
            // True, so the password request shows the modal dialog with the "updating information"
            // message.
            isSave = true;
            mChangePasswordDialog = new ChangePasswordDialog();
            // A new dialog is created on each click and overwrites the field, so a success
            // dismisses the most recent one.
            mChangePasswordDialog.setOnChangePasswordListener(new ChangePasswordDialog.OnChangePasswordListener() {
                @Override
                public void onChangePasswordClick(String currentPassword, String newPassword) {
                    mUpdateUserDataListener.onChangePassword(currentPassword, newPassword);
                }
            });
            mChangePasswordDialog.show(getActivitySupportFragmentManager(), ChangePasswordDialog.class.getName());
            FirebaseAnalyticsKlic.newInstance(getContext()).trackEvent(ConstantsFirebaseAnalytics.Events.MI_KLIC,
                    ConstantsFirebaseAnalytics.Events.CAMBIAR_CONTRASENA);
        });
    }

    // MÉTODOS PRIVADOS


    private void setupToolbarConfig() {
        // Posted on every resume so the host's toolbar shows the profile title again when this
        // fragment returns to the foreground.
        EventBus.getDefault().post(MiKlicActivity.ChangeTitleEvent.
                newInstance(getString(R.string.mi_klic_text_perfil)));
    }

    //MÉTODOS DEL CICLO DE VIDA


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers only when hosted by MiKlicActivity; under any other host the picture callbacks
        // below never fire.
        if (context instanceof MiKlicActivity) {
            ((MiKlicActivity)context).setOnPictureResultListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICTURE_OPTION) {

            // "take_picture" needs both camera and read-storage permission, while "pick_picture"
            // needs only read storage. Any other value matches no case and is ignored.
            String pictureOption = data.getStringExtra("picture_result");
            switch (pictureOption) {
                case "take_picture":
                    // check for camera permissions
                    if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA) &&
                            EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Have permissions
                        // Start the camera
                        mActionListener.takePicture();
                    } else {
                        // No permissions
                        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                                RC_TAKE_PICTURE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    break;
                case "pick_picture":
                    // Reuses the same rationale string and request code as the camera branch.
                    if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        mActionListener.pickPicture();
                    } else {
                        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                                RC_TAKE_PICTURE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    break;
            }
        }
    }

    @Override
    public void showPictureDialog() {
        // Same as the camera click, except it leaves isSave unchanged and logs no analytics event.
        ChangePictureDialog changePictureDialog = new ChangePictureDialog();
        changePictureDialog.setTargetFragment(PerfilMiKlicFragment.this, REQUEST_PICTURE_OPTION);
        changePictureDialog.show(getActivity().getSupportFragmentManager(), TAG_PICTURE_DIALOG);
    }

    @Override
    public void setPicture(@Nullable Bitmap pictureResized) {
        // A non-null bitmap is both cached on the application for initView and shown. Null clears
        // the image: resource 0 removes the drawable rather than showing the placeholder.
        if (pictureResized != null) {
            ((KlicApplication) getActivity().getApplicationContext())
                    .setImageProfile(pictureResized);

            mPhotoUser.setImageBitmap(pictureResized);
        } else {
            mPhotoUser.setImageResource(0);
        }
    }

    @Override
    public void launchPictureActivity(Intent takePictureIntent) {
        getActivity().startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
    }

    @Override
    public void launchPicturePicker(Intent intent) {
        getActivity().startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    @Override
    public void setAvatar(String avatar) {
        // Loads the avatar center-cropped, showing the no-photo drawable while loading and if the
        // load fails.
        GlideApp.with(this)
                .load(avatar)
                .centerCrop()
                .placeholder(R.drawable.asset_nophoto)
                .error(R.drawable.asset_nophoto)
                .into(mPhotoUser);
    }

    @Override
    public void showProgress(boolean show) {
        // For example, showing progress with isSave true opens the modal dialog, and with isSave
        // false shows the bar. Hiding dismisses the dialog if one was ever created and always
        // hides the bar.
        if (show) {
            if (isSave) {
                setProgressState(show);
            } else {
                mLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressDialog != null) {
                setProgressState(show);
            }
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSuccessUpdate(String success) {
        Utils.showSnackbar(getView(), success).show();
    }

    @Override
    public void showSuccessUpdatePassword() {
        // The password dialog is closed before the success dialog is shown over the same fragment
        // manager.
        mChangePasswordDialog.dismiss();
        SuccessDialogFragment successDialogFragment = SuccessDialogFragment.newInstance(R.string.mi_klic_change_password_success);
        successDialogFragment.show(getActivitySupportFragmentManager(),
                SuccessDialogFragment.class.getName());
    }

    @Override
    public void showErrorMessage(String error) {
        Utils.showSnackbar(getView(), error).show();
    }

    @Override
    public void showErrorNames(@StringRes int message) {
        mTextNombres.setError(getString(message));
    }

    @Override
    public void showErrorLastName(@StringRes int message) {
        mTextApellidos.setError(getString(message));
    }

    /**
     * True opens a new dialog whose message depends on isSave; the last argument is the
     * indeterminate flag. False dismisses the dialog created last.
     */
    private void setProgressState(Boolean state) {
        if (state) {
            progressDialog = ProgressDialog.show(getContext(),
                    null, getString(isSave ? R.string.actualizando_informacion :
                            R.string.actualizando_imagen_perfil), state);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(boolean show) {

    }

    @Override
    public void showMessageError(String error) {
        // Long toast, unlike showErrorMessage, which uses a snackbar.
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    // Listeners

    @Override
    public void onPictureTaken(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The photo view's current width and height are passed as the target size. Cancelled
            // results are ignored.
            mActionListener.pictureWasTaken(mPhotoUser.getWidth(), mPhotoUser.getHeight());
        }
    }

    @Override
    public void onPicturePicked(int resultCode, Uri data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked content Uri is handed over with the photo view's size; cancelled picks
            // are ignored.
            mActionListener.pictureWasPicked(data, mPhotoUser.getWidth(), mPhotoUser.getHeight());
        }
    }
}
