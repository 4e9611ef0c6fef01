package com.zentario.nudia.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * To prevent Bitmap from loading many times, implements the file reading process in
 * singleton class.
 * It reads the cached image file and keeps the bitmaps shared by each fragment.
 */

public final class BitmapHolder {

    /** Debug **/
    private static final String TAG = "BitmapHolder";

    /**
     * Set by init. reloadBitmap reads it, so init must run before any load.
     */
    private File mSrcFile;

    enum loadStatus {
        RELOAD,
        INITIAL_LOAD,
        FAILED_LOAD
    }

    /** Structures **/
    private static final class SingletonHolder {
        /**
         * Created on the first getInstance call, through class loading, which runs only once.
         */
        private static final BitmapHolder instance = new BitmapHolder();
    }

    /**
     * @return The Singleton class.
     */
    public static BitmapHolder getInstance() {
        return SingletonHolder.instance;
    }

    /** Private constructor for Singleton instance. **/
    private BitmapHolder() {}


    /** The bitmap holder **/
    public Bitmap paintBitmap;
    /**
     * The effect layers always match paintBitmap's size, so one can be drawn over another at 0,0.
     */
    public Bitmap polkadotBitmap;
    public Bitmap whitebandBitmap;

    /**
     * A initializer for android environment to set the cached image file for bitmap reload.
     * @param context
     */
    public void init(Context context) {
        // The cache file sits directly under the app's data directory, with the file name used
        // exactly as written.
        mSrcFile = new File(context.getApplicationInfo().dataDir+"/image_chache");
    }


    /**
     * [NOTE]
     * You should normally use reloadBitmap() or loadBitmap() one time in onCreate()
     * of activity. If the bitmap is not loaded , the singleton class makes a value null.
     *
     * Loads the cached source image and creates the effect bitmaps of the same size.
     * @return boolean is_new, true if bitmap is initialized (which previously was empty).
     * @throws RGBFormatException
     * @throws loadBitmapException
     */
    public boolean reloadBitmap() throws RGBFormatException, loadBitmapException {

        // Loads only when nothing is held and the cache file exists. Otherwise it returns false
        // and keeps the current bitmaps.
        if (paintBitmap == null && mSrcFile.exists()) {

            // read only the image size first
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mSrcFile.getPath(), options);
            // halve large images
            if (options.outHeight > 2560 || options.outWidth > 2560) {
                // Each side is halved, so a 4000x3000 image decodes as 2000x1500. A side of
                // exactly 2560 keeps full size.
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
            // The bitmap must be mutable for a Canvas to draw into it.
            options.inMutable = true;
            paintBitmap = BitmapFactory.decodeFile(mSrcFile.getPath(), options);

            if (paintBitmap == null) { throw new loadBitmapException("failed to load an image"); }
            if (paintBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                // Nothing is kept, so a later load reads the file again.
                paintBitmap.recycle();
                paintBitmap = null;
                throw new RGBFormatException("unsupport image format");
            }

            // their size is just like the loaded image
            polkadotBitmap = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            whitebandBitmap = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            if (polkadotBitmap == null || whitebandBitmap == null) {
                throw new loadBitmapException("failed to load an image");
            }

            return true;
        }

        return false;
    }

    /**
     * [NOTE]
     * You should normally use reloadBitmap() or loadBitmap() one time in onCreate()
     * of activity. If the bitmap is not loaded , the singleton class makes a value null.
     * @return boolean is_new, true if bitmap is initialized (which previously was empty).
     * @throws RGBFormatException
     * @throws loadBitmapException
     */
    public boolean loadBitmap() throws RGBFormatException, loadBitmapException {
        // Recycling and nulling all three bitmaps lets reloadBitmap's null check pass, so the file
        // is read again.
        if (paintBitmap != null) {
            paintBitmap.recycle();
            paintBitmap = null;
        }
        if (polkadotBitmap != null) {
            polkadotBitmap.recycle();
            polkadotBitmap = null;
        }
        if (whitebandBitmap != null) {
            whitebandBitmap.recycle();
            whitebandBitmap = null;
        }
        return reloadBitmap();
    }

    /** Exception to deal with image load error **/
    public class loadBitmapException extends Exception {
        public loadBitmapException(String errorStr) {
            super(errorStr);
        }
    }
    /**
     * Like loadBitmapException, this is a non-static inner class, so code outside needs a
     * BitmapHolder instance to create one.
     */
    public class RGBFormatException extends Exception {
        public RGBFormatException(String errorStr) {
            super(errorStr);
        }
    }
}
