// Stand-in for Luban: files above ignoreBy KB are re-encoded as smaller JPEGs in the cache dir (by
// the Phoenix stand-in's compressor), smaller ones pass as they are. Runs in launch(), on the
// caller's (main) thread.
package top.zibin.luban;

import android.content.Context;

import com.guoxiaoxing.phoenix.compress.picture.internal.PictureCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(List<String> paths) {
            if (paths != null) {
                this.paths.addAll(paths);
            }
            return this;
        }

        /** Files of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** For each file: onStart, then onSuccess with the result or onError. */
        public void launch() {
            for (String path : paths) {
                if (listener != null) {
                    listener.onStart();
                }
                File result;
                try {
                    result = compress(new File(path));
                } catch (IOException | RuntimeException e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                    continue;
                }
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }

        private File compress(File file) throws IOException {
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            if (file.length() <= ignoreByKb * 1024L) {
                return file;
            }
            return PictureCompressor.with(context).savePath(new File(context.getCacheDir(), "luban").getPath()).load(file).get();
        }
    }
}
