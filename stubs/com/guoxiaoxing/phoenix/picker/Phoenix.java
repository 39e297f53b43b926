// Stand-in for Phoenix's entry point: config(), with() for picker options, and result() turning
// the system picker's answer into files with local paths.
package com.guoxiaoxing.phoenix.picker;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Phoenix {

    private static final String TAG = "Phoenix";
    private static final Phoenix CONFIG = new Phoenix();

    /** Kept from the last start(): the system picker knows no pick limit, and copies need a context. */
    private static Context sAppContext;
    private static int sMaxPickNumber;

    private ImageLoader imageLoader;

    private Phoenix() {
    }

    public static Phoenix config() {
        return CONFIG;
    }

    /** Kept for the library's own preview screens; the system picker draws its own images. */
    public Phoenix imageLoader(ImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    /** Called by PhoenixOption.start(). */
    public static void onPickStarted(Context context, int maxPickNumber) {
        sAppContext = context.getApplicationContext();
        sMaxPickNumber = maxPickNumber;
    }

    /** One entry per picked file; a content:// pick is copied into the cache dir. Empty for null. */
    public static List<MediaEntity> result(Intent data) {
        List<MediaEntity> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size(); i++) {
            if (sMaxPickNumber > 0 && result.size() >= sMaxPickNumber) {
                break;
            }
            String path = localPath(uris.get(i), i);
            if (path != null) {
                MediaEntity entity = new MediaEntity();
                entity.setLocalPath(path);
                result.add(entity);
            }
        }
        return result;
    }

    private static String localPath(Uri uri, int index) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || sAppContext == null) {
            Log.w(TAG, "cannot get a file for " + uri);
            return null;
        }
        ContentResolver resolver = sAppContext.getContentResolver();
        File file = null;
        try {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            file = new File(sAppContext.getCacheDir(), "phoenix_" + System.currentTimeMillis()
                    + "_" + index + "." + (extension == null ? "jpg" : extension));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("no stream for " + uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | RuntimeException e) {
            // e.g. a provider that refuses access or no longer has the item
            Log.w(TAG, "copy failed for " + uri, e);
            if (file != null) {
                file.delete();
            }
            return null;
        }
        return file.getAbsolutePath();
    }
}
