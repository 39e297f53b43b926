/*
 * Base for the app's fragments: onCreateView keeps the host activity, lets the subclass inflate
 * its view, binds views to that view and loads the cached user. initData runs later, from
 * onViewCreated, so the view already exists and is bound when it runs. The jumpAct helpers start
 * screens from the stored host activity, with or without extras.
 */
package com.pelleren.tyzp.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

/**
 * Inflates through initView, binds the views, reads the signed-in user from ACache and then calls
 * initData once.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected User userbean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = initView(inflater, container);
        ButterKnife.bind(this, view);
        // Read each time the view is created, so a rebuilt view sees the user cached at that
        // moment; it is null when none is cached.
        userbean = (User) ACache.get(mActivity).getAsObject("userbean");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    public void initData() {
    }

    public void jumpAct(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    public void jumpAct(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mActivity, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
