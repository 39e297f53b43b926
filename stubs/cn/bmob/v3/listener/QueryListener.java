// Stand-in for Bmob's SDK: callback carrying one result (here the SMS id).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    public abstract void done(T result, BmobException e);
}
