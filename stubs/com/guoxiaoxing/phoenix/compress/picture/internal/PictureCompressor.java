// Stand-in for Phoenix's PictureCompressor: re-encodes one picture as a smaller JPEG.
package com.guoxiaoxing.phoenix.compress.picture.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureCompressor {

    /** Longest side of the result, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context mContext;
    private String mSavePath;
    private File mFile;

    private PictureCompressor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PictureCompressor with(Context context) {
        return new PictureCompressor(context);
    }

    /** Folder the result goes to; the cache dir when not set. */
    public PictureCompressor savePath(String dir) {
        mSavePath = dir;
        return this;
    }

    public PictureCompressor load(File file) {
        mFile = file;
        return this;
    }

    /** The new, smaller file. */
    public File get() throws IOException {
        if (mFile == null || !mFile.isFile()) {
            throw new FileNotFoundException("no picture to compress: " + mFile);
        }
        File dir = mSavePath != null ? new File(mSavePath) : mContext.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Bitmap bitmap = decode(mFile.getAbsolutePath());
        File out = File.createTempFile("compress_", ".jpg", dir);
        boolean written;
        try (OutputStream stream = new FileOutputStream(out)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        if (!written) {
            out.delete();
            throw new IOException("cannot encode " + mFile);
        }
        return out;
    }

    /** The picture at most MAX_SIDE long, turned upright. */
    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        // Decode at the coarsest power-of-two step still at least MAX_SIDE, then scale the rest.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        Matrix matrix = new Matrix();
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        // Re-encoding drops EXIF, so turn the pixels the way the camera meant them.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
