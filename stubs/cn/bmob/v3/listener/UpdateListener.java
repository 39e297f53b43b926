// Stand-in for Bmob's SDK: callback for update/delete and SMS code checks (e is null on success).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {

    public abstract void done(BmobException e);
}
