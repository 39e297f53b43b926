// Stand-in for Bmob's SDK: callback for BmobObject.save, given the new objectId.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

    public abstract void done(T result, BmobException e);
}
