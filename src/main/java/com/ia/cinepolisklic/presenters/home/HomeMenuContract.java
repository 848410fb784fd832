/*
 * Declares the profile-picture contract for the home menu: UserActionListener covers taking,
 * picking, deleting, loading and setting the profile picture. View shows the avatar, progress,
 * errors and the picture dialog, and launches the picture intents.
 */
package com.ia.cinepolisklic.presenters.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

public interface HomeMenuContract {

    interface UserActionListener {

        void pictureWasTaken(int requestCode, int resultCode);

        void pictureWasPicked(Uri selectedImageUri, int requestCode, int id);

        void changeProfilePicture();

        void deletePicture();

        void onDestroy();

        void getPictureProfile(String userId);

        void takePicture();

        void pickPicture();

        void setImageProfile(Bitmap picture);
    }

    interface View {
        void setAvatar(String imageUrl);
        void showProgress(boolean show);
        void showError(boolean show);
        /**
         * The annotation allows a null image here.
         */
        void setPicture(@Nullable Bitmap image);
        void showPictureDialog();
        void launchPictureActivity(Intent intent);
        void launchPicturePicker(Intent intent);
        void showMessageError(String message);
    }
}
