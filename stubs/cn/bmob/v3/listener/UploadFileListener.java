// Stand-in for Bmob's SDK: callback for BmobFile.uploadblock (e is null on success).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {

    public abstract void done(BmobException e);
}
