/*
 * Downloads one subtitle image on a background thread and hands the decoded bitmap to an image
 * pool. doInBackground keeps the URL and any exception on fields. onPostExecute runs after it on
 * the UI thread and either adds the bitmap to the pool under that URL or logs why it could not.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.branovex.utils.Log;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "ImageDownloadTask";
    private Exception exception;
    private ImagePool imagePool = null;
    private String url;

    ImageDownloadTask(ImagePool imagePool) {
        this.imagePool = imagePool;
    }

    @Override
    protected Bitmap doInBackground(String... arg) {
        try {
            url = arg[0];
            return loadImageFromUri(url);
        } catch (Exception e) {
            this.exception = e;
            // Errors are not thrown from the background thread. Returning null with the exception
            // set lets onPostExecute report it.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap img) {
        if (exception == null) {
            if (img != null) {
                imagePool.addImageFromBitmap(url, img);
            } else {
                Log.e(TAG, "Unable to add subtitle image to pool: " + url);
            }
        } else {
            Log.e(TAG, "Unable to load subtitle image from '" + url + "': " + exception.getMessage(), exception);
        }
    }

    private Bitmap loadImageFromUri(String imageURI) throws IOException {
        URL url = new URL(imageURI);
        URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        InputStream is = connection.getInputStream();
        try {
            // decodeStream yields null for data it cannot decode, which onPostExecute logs. The
            // stream is closed either way.
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }
}
