/*
 * Caches subtitle images as bitmaps, keyed by source URI or embedded image id, and draws them onto
 * the canvas last given to setCanvas. Embedded images are Base64-decoded synchronously. URI images
 * are fetched by an ImageDownloadTask that calls addImageFromBitmap when it finishes, so a store
 * call for a new URI returns null until then. Every access to the bitmap map is synchronized on
 * this instance, and a separate concurrent map marks URIs whose download is in flight.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.branovex.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ImagePool {
    private static final String TAG = "ImagePool";
    private static final int IMAGE_POOL_SIZE = 10;
    private static final Paint IMAGE_PAINT = new Paint();
    @Nullable
    private Canvas subtitlesCanvas;
    /**
     * Insertion-ordered map that drops its earliest inserted entry as soon as an eleventh is
     * added, so at most IMAGE_POOL_SIZE bitmaps are held.
     */
    private Map<String, Bitmap> imagePool = new LinkedHashMap<String, Bitmap>(IMAGE_POOL_SIZE) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > IMAGE_POOL_SIZE;
        }
    };
    private ConcurrentHashMap<String, String> pendingDownloadURLs = new ConcurrentHashMap<>();


    void setCanvas(@Nullable Canvas canvas) {
        this.subtitlesCanvas = canvas;
    }

    private void drawImageFromURI(String imageSourceURI, int left, int top, int right, int bottom) {
        Bitmap bitmap;

        synchronized (this) {
            bitmap = imagePool.get(imageSourceURI);
        }

        // An image not yet in the pool, such as one still downloading, is skipped rather than
        // drawn.
        if (bitmap != null) {
            renderImage(left, top, right, bottom, bitmap);
        }
    }

    private void drawImageFromId(String imageId, int left, int top, int right, int bottom) {
        Bitmap bitmap;

        synchronized (this) {
            bitmap = imagePool.get(imageId);
        }

        if (bitmap != null) {
            renderImage(left, top, right, bottom, bitmap);
        }
    }

    private void renderImage(int left, int top, int right, int bottom, Bitmap bitmap) {
        // Nothing is drawn until a canvas is set. The whole bitmap is scaled into the destination
        // rectangle.
        if (subtitlesCanvas != null && bitmap != null) {
            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect destination = new Rect(left, top, right, bottom);
            subtitlesCanvas.drawBitmap(bitmap, source, destination, IMAGE_PAINT);
        }
    }

    private Point storeImageFromData(String imageId, String encodedImage) {
        Bitmap bitmap;

        synchronized (this) {
            bitmap = imagePool.get(imageId);
        }

        Point dimensions;
        // A cached id skips decoding. Otherwise a Base64 or bitmap decode failure yields null
        // dimensions instead of an exception.
        if (bitmap == null) {
            try {
                byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
                bitmap = addImageFromByteArray(imageId, imageBytes, imageBytes.length);

                if (bitmap != null) {
                    dimensions = new Point(bitmap.getWidth(), bitmap.getHeight());
                } else {
                    dimensions = null;
                }
            } catch (Exception e) {

                Log.e(TAG, "Error while decoding embedded image " + imageId + ": " + e.getMessage(), e);
                dimensions = null;
            }
        } else {
            dimensions = new Point(bitmap.getWidth(), bitmap.getHeight());
        }

        return dimensions;
    }

    private Point storeImageFromURI(String imageSourceURI) {
        Bitmap bitmap;

        synchronized (this) {
            bitmap = imagePool.get(imageSourceURI);
        }

        // The first request for a URI starts the download and reports no size yet. A later call,
        // after the download lands, returns the bitmap's width and height.
        if (bitmap == null) {
            addImageFromURI(imageSourceURI);
            return null;
        } else {
            return new Point(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private boolean addImageFromURI(String imageURI) {
        synchronized (this) {
            // A URI that is already downloading or cached is not fetched again. The method returns
            // true in every case.
            if (pendingDownloadURLs.containsKey(imageURI) || imagePool.containsKey(imageURI)) {
                return true;
            }
        }

        pendingDownloadURLs.put(imageURI, imageURI);
        synchronized (this) {
            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);
            imageDownloadTask.execute(imageURI);
            return true;
        }
    }

    private Bitmap addImageFromByteArray(String imageId, byte[] imageBytes, long imageBytesSize) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, (int)imageBytesSize);

        if (bitmap == null) {
            Log.e(TAG, "addImageFromByteArray() - Image is null after decode!!");
            return null;
        } else {
            addImageFromBitmap(imageId, bitmap);
            return bitmap;
        }
    }

    void addImageFromBitmap(String imageId, Bitmap bitmap) {
        // Clearing the pending mark lets a URI that is later evicted be downloaded again.
        pendingDownloadURLs.remove(imageId);
        synchronized (this) {
            imagePool.put(imageId, bitmap);
        }
    }
}
