package com.pelleren.tyzp;

import android.app.Application;

import cn.bmob.v3.Bmob;

/**
 * Joins the app to its cloud before any screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, getString(R.string.bmob_app_id));
    }
}
