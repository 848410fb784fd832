/*
 * Prepares a profile picture: makes a file for the camera, decodes a file or content Uri at a
 * reduced size, reads its rotation from EXIF or the gallery, turns the bitmap upright, and
 * converts bitmaps to and from Base64 JPEG text. The results chain: a bitmap from resizePic goes
 * to rotateBitmap with the angle from getOrientationPicture or getRotationFromGallery, then to
 * encodedBase64. All methods are static and share no state.
 */
package com.ia.cinepolisklic.view.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The profile picture: where the camera writes it, its size and rotation, and its Base64 form.
 */
public class ImageUtils {

    /**
     * An empty JPEG file in the app's pictures folder for the camera to fill.
     */
    public static File createPictureFile(Context context) throws IOException {
        // The timestamp prefix plus the random suffix that createTempFile adds makes each name
        // unique; createTempFile needs a prefix of at least three characters, which this always
        // has.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        // getExternalFilesDir can return null when external storage is unavailable, and
        // createTempFile then falls back to the system temporary directory.
        return File.createTempFile(name, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public static Bitmap resizePic(Context context, int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels; the second
        // pass decodes for real with the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resizePic(Context context, int reqWidth, int reqHeight, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode consumes the stream, so the second pass opens a fresh one; both are
        // closed by try-with-resources.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        }
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    /**
     * The largest power of two that keeps the picture at least the requested size.
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Example: a 4000x3000 picture with 1000x750 requested gives 2000x1500, so 2; then
        // 1000x750, so 4; then 500 < 1000 stops, so 4 is returned and decodes at 1000x750. A
        // picture smaller than requested gives 1.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A null bitmap or zero angle returns the same object, so the caller may get back its
        // input rather than a copy.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The true flag filters the rotated pixels; at 90 or 270 degrees the result's width and
        // height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The rotation, in degrees, that the camera recorded in the picture's EXIF data.
     */
    public static int getOrientationPicture(String path) {
        try {
            // Only the three plain rotations map to degrees; flipped or transposed orientations
            // and a missing tag fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0, so the picture is left unrotated.
            return 0;
        }
    }

    /**
     * The rotation, in degrees, that the gallery holds for a picked picture.
     */
    public static int getRotationFromGallery(Context context, Uri uri) {
        String[] columns = {MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            // A null cursor or an empty result gives 0; otherwise the first row's value is
            // returned as stored.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            // Any runtime error from the query also yields 0 rather than reaching the caller.
            return 0;
        }
    }

    public static String encodedBase64(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap yields an empty string, not null.
            return "";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // NO_WRAP keeps the text on one line, without the line breaks that default encoding
        // inserts.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeImage(String imageBase64) {
        if (imageBase64 == null || imageBase64.isEmpty()) {
            return null;
        }
        // DEFAULT decoding also accepts line breaks, so wrapped and unwrapped text both decode;
        // malformed Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
