// Stand-in for Phoenix's PictureCompressor: re-encodes one picture as a smaller JPEG.
package com.guoxiaoxing.phoenix.compress.picture.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

    /** The picture, halved while it stays at least MAX_SIDE long. */
    private static Bitmap decode(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        return bitmap;
    }
}
