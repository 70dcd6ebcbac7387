package com.melberix.yuntie.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage (created when asked for).
 */
public class SDCardUtil {

    private static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "yuntie/" + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Folder of the splash advert and the share image (no trailing separator).
     */
    public static String getSplashBgDir() {
        return dir("splash");
    }

    /**
     * Folder of downloads such as the firmware image, ending in a separator.
     */
    public static String getDataPath() {
        return dir("data") + File.separator;
    }

    /**
     * Folder of the avatar photos, ending in a separator.
     */
    public static String getHeadPhotoDir() {
        return dir("head") + File.separator;
    }

    public static File getHeadPhotoFileRaw() {
        return new File(getHeadPhotoDir() + "user_photo_raw.jpg");
    }

    public static File getHeadPhotoFileTemp() {
        return new File(getHeadPhotoDir() + "user_photo_temp.jpg");
    }

    public static void deleteTempAndRaw() {
        getHeadPhotoFileRaw().delete();
        getHeadPhotoFileTemp().delete();
    }

    /**
     * Rotation in degrees that the photo's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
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
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the (rotated) camera photo back to the raw file that the crop screen reads.
     */
    public static void saveCutBitmapForCache(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(getHeadPhotoFileRaw());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            LogUtil.e("SDCardUtil", "save photo failed: " + e.getMessage());
        }
    }
}
