// Stand-in for Bmob's SDK: callback for BmobQuery.findObjects. Its type argument
// (read from an anonymous subclass) names the table that is queried.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
