// Stand-in for Bmob's SDK: base of stored beans. save/update/delete work on the
// local table named after the subclass (see BmobStore); callbacks come on the main thread.
package cn.bmob.v3;

import java.io.Serializable;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    /** Stores this object as a new row under a new objectId. */
    public void save(final SaveListener<String> listener) {
        String id = null;
        BmobException error = null;
        try {
            id = BmobStore.insert(this);
            objectId = id;
        } catch (BmobException e) {
            error = e;
        }
        final String result = id;
        final BmobException failure = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(result, failure);
                }
            }
        });
    }

    /** Writes this object's non-null fields over its stored row. */
    public void update(UpdateListener listener) {
        BmobException error = null;
        try {
            BmobStore.update(this);
        } catch (BmobException e) {
            error = e;
        }
        finish(listener, error);
    }

    /** Removes this object's stored row. */
    public void delete(UpdateListener listener) {
        BmobException error = null;
        try {
            BmobStore.delete(this);
        } catch (BmobException e) {
            error = e;
        }
        finish(listener, error);
    }

    static void finish(final UpdateListener listener, final BmobException error) {
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.done(error);
                }
            }
        });
    }
}
