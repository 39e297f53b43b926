// Stand-in for Bmob's SDK: a file "uploaded" by copying it into the local store
// (<filesDir>/bmob/files/); its URL is the file:// URI of that copy.
package cn.bmob.v3.datatype;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filename;
    private String url;
    // The file to upload; not kept in stored rows.
    private transient String localPath;

    private BmobFile() {
        // for Gson
    }

    public BmobFile(File file) {
        localPath = file.getAbsolutePath();
        filename = file.getName();
    }

    /** The file:// URL of the stored copy, null until uploaded. */
    public String getUrl() {
        return url;
    }

    /** Copies the file into the store and sets the URL. */
    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        try {
            url = copyIntoStore();
        } catch (BmobException e) {
            error = e;
        }
        final BmobException failure = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(failure);
                }
            }
        });
    }

    private String copyIntoStore() throws BmobException {
        File source = localPath == null ? null : new File(localPath);
        if (source == null || !source.isFile()) {
            throw new BmobException("no file to upload: " + localPath);
        }
        String extension = "";
        int dot = filename.lastIndexOf('.');
        if (dot >= 0 && filename.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) {
            extension = filename.substring(dot);
        }
        File target = new File(BmobStore.filesFolder(),
                UUID.randomUUID().toString().replace("-", "") + extension);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            throw new BmobException("cannot upload " + localPath + ": " + e);
        }
        return Uri.fromFile(target).toString();
    }
}
