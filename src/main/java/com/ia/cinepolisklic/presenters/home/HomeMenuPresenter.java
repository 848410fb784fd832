/*
 * Drives the profile-picture part of the home menu view. It builds camera and gallery intents for
 * the view to launch, turns the returned image into a resized, rotated Base64 string, uploads it
 * through ImageProfileRepository and paints the result back into the view. takePicture must run
 * before pictureWasTaken, because the camera writes into the file whose path takePicture stores in
 * the static mPictureTakenPath, and pictureWasTaken reads that path back. Each upload or download
 * replaces the single subscription field, which onDestroy unsubscribes. changePicture and
 * typePictureChange record that the picture changed and by which action.
 */
package com.ia.cinepolisklic.presenters.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.ImageProfileRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.user.GetImageProfileResponse;
import com.ia.cinepolisklic.model.user.SetImageProfileRequest;
import com.ia.cinepolisklic.model.user.SetImageProfileResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class HomeMenuPresenter implements HomeMenuContract.UserActionListener {

    /**
     * Codes stored in typePictureChange to tell which action last changed the picture: taken with
     * the camera, picked from the gallery or deleted.
     */
    public static final int PICTURE_TAKEN = 201;
    public static final int PICTURE_PICKED = 202;
    public static final int PICTURE_DELETED = 203;
    private Context mContext;
    private HomeMenuContract.View mView;
    private ImageProfileRepository mImageProfileRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Starts as an empty subscription so onDestroy can unsubscribe before any request has run;
     * each request overwrites it, so only the most recent one is held here.
     */
    private Subscription subscription = Subscriptions.empty();
    private Uri mPicturePickedUri;
    private boolean changePicture = false;
    private int typePictureChange;
    /**
     * Static, so the path is shared by every presenter instance and outlives any single one;
     * takePicture sets it and deletePicture empties it.
     */
    private static String mPictureTakenPath;

    public HomeMenuPresenter(Context context, HomeMenuContract.View view, ImageProfileRepository imageProfileRepository) {
        mContext = context;
        mView = view;
        mImageProfileRepository = imageProfileRepository;
        // The local user repository supplies the user id that every upload request carries.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    @Override
    public void changeProfilePicture() {
        mView.showPictureDialog();
    }

    @Override
    public void pictureWasTaken(final int reqWidth, final int reqHeight) {
        // Reads the file the camera wrote at mPictureTakenPath and scales it toward reqWidth by
        // reqHeight. It then rotates it by the orientation that getOrientationPicture reads from
        // that same file, and the rotated bitmap is both uploaded and later shown.
        Bitmap pictureResized = ImageUtils.resizePic(mContext, reqWidth, reqHeight, mPictureTakenPath);
        final Bitmap bmRotated = ImageUtils.rotateBitmap(pictureResized, ImageUtils.getOrientationPicture(mPictureTakenPath));
        String imageBase64 = ImageUtils.encodedBase64(bmRotated);

        // The view shows the new picture only after the server accepts it. On failure a
        // CinepolisNetworkException's own message is shown; any other error gets the generic
        // message tagged with code 136.
        mView.showProgress(true);
        subscription = mImageProfileRepository.setImageProfile(getSetImageProfileRequest(imageBase64))
                .subscribe(new Action1<SetImageProfileResponse>() {
                    @Override
                    public void call(SetImageProfileResponse setImageProfileResponse) {
                        mView.showProgress(false);
                        mView.setPicture(bmRotated);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.showProgress(false);
                        if (throwable instanceof CinepolisNetworkException) {
                            mView.showMessageError(throwable.getMessage());
                        } else {
                            mView.showMessageError(CodeErros.Code.Error136.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    }
                });
        // These flags are set whether or not the upload later succeeds.
        changePicture = true;
        typePictureChange = PICTURE_TAKEN;
    }

    /**
     * Pairs the Base64 image with the stored user id; all three upload paths build their request
     * here.
     */
    private SetImageProfileRequest getSetImageProfileRequest(String imageBase64) {
        SetImageProfileRequest setImageProfileRequest = new SetImageProfileRequest();
        setImageProfileRequest.setUserId(mUserLocalRepository.getUserId());
        setImageProfileRequest.setImageBase64(imageBase64);
        return setImageProfileRequest;
    }

    @Override
    public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera app for portrait orientation. The intent is used only when some activity
        // can handle it; otherwise the method does nothing.
        takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // If the file cannot be created, the stack trace is printed, photoFile stays null
                // and no camera is launched.
                photoFile = ImageUtils.createPictureFile(mContext);
                mPictureTakenPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                mView.launchPictureActivity(takePictureIntent);
            }
        }
    }

    @Override
    public void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mView.launchPicturePicker(intent);
    }

    @Override
    public void pictureWasPicked(Uri uri, final int reqWidth, final int reqHeight) {
        mPicturePickedUri = uri;
        // The type is recorded before decoding, so it stays PICTURE_PICKED even when decoding
        // fails and the method returns early; changePicture is set only past that point.
        this.typePictureChange = PICTURE_PICKED;

        Bitmap pictureResized = null;
        try {
            pictureResized = ImageUtils.resizePic(mContext, reqWidth, reqHeight, uri);
        } catch (IOException e) {
            e.printStackTrace();
            mView.showMessageError(CodeErros.Code.Error136.getFormatStr(mContext.getString(R.string.error_generic)));
            return;
        }
        // Gallery images get their rotation from getRotationFromGallery on the content Uri, not
        // from a file path as in pictureWasTaken.
        final Bitmap bmRotated = ImageUtils.rotateBitmap(pictureResized, ImageUtils.getRotationFromGallery(mContext, mPicturePickedUri));
        String imageBase64 = ImageUtils.encodedBase64(bmRotated);

        // Paint in the ImageView;
        mView.setPicture(bmRotated);
        // Unlike pictureWasTaken, the picture is painted before the upload. If the upload fails,
        // getPictureProfile fetches the server's stored picture and paints that over the one just
        // shown.
        mView.showProgress(true);
        subscription = mImageProfileRepository.setImageProfile(getSetImageProfileRequest(imageBase64))
                .subscribe(new Action1<SetImageProfileResponse>() {
                    @Override
                    public void call(SetImageProfileResponse setImageProfileResponse) {
                        mView.showProgress(false);
                        mView.setPicture(bmRotated);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mView.showProgress(false);
                        mView.showMessageError(CodeErros.Code.Error136.getFormatStr(mContext.getString(R.string.error_generic)));
                        getPictureProfile(String.valueOf(mUserLocalRepository.getUserId()));
                    }
                });
        changePicture = true;
    }

    @Override
    public void deletePicture() {
        // Only a file created by takePicture is removed; a picked gallery image is left on the
        // device. Nothing is sent to the server here; the view is simply cleared.
        if (mPictureTakenPath != null) {
            File photo = new File(mPictureTakenPath);
            photo.delete();
            mPictureTakenPath = "";
        }
        mView.setPicture(null);
        changePicture = true;
        typePictureChange = PICTURE_DELETED;
    }

    @Override
    public void getPictureProfile(String userId) {
        // Decodes the Base64 image from the response into a bitmap for the view. Errors are only
        // printed, so a failed fetch leaves the current picture in place.
        subscription = mImageProfileRepository.getImageProfile(userId).subscribe(new Action1<GetImageProfileResponse>() {
            @Override
            public void call(GetImageProfileResponse getImageProfileResponse) {
                mView.setPicture(ImageUtils.decodeImage(getImageProfileResponse.getImageBase64()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void setImageProfile(final Bitmap bitmap) {
        // Takes a bitmap the caller already has: it is shown at once and uploaded without resizing
        // or rotation. On success the locally saved profile image URL is reset to an empty string;
        // on failure the server's picture is fetched back, as in pictureWasPicked.
        mView.showProgress(true);
        mView.setPicture(bitmap);
        subscription = mImageProfileRepository.setImageProfile(getSetImageProfileRequest(ImageUtils.encodedBase64(bitmap)))
                .subscribe(new Action1<SetImageProfileResponse>() {
                    @Override
                    public void call(SetImageProfileResponse setImageProfileResponse) {
                        mView.showProgress(false);
                        mView.setPicture(bitmap);
                        mUserLocalRepository.saveUrlImageProfile("");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mView.showProgress(false);
                        mView.showMessageError(CodeErros.Code.Error136.getFormatStr(mContext.getString(R.string.error_generic)));
                        getPictureProfile(String.valueOf(mUserLocalRepository.getUserId()));
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels only the request held in subscription at this moment.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
