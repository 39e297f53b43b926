// Stand-in for Bmob's SDK: initialize() only remembers the application context,
// whose files folder holds the local store kept by BmobStore.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    private static volatile Context appContext;

    public static void initialize(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    static Context context() {
        return appContext;
    }
}
