/*
 * Base for the app's screens: onCreate sets the layout from intiLayout, binds the annotated views,
 * loads the cached signed-in user into userbean, and only then calls initView and initData, in
 * that order, so both can use bound views and userbean. toast and jumpAct are shared helpers for
 * short messages and for starting other screens, with or without extras.
 */
package com.pelleren.tyzp.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

/**
 * Sets the layout, binds the views and reads the signed-in user from ACache before initView and
 * initData run.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected User userbean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(intiLayout());
        ButterKnife.bind(this);
        // userbean is null when nothing is cached under this key, as before the first login.
        userbean = (User) ACache.get(this).getAsObject("userbean");
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void jumpAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void jumpAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
