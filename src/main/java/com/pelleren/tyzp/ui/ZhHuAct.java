/*
 * Hosts a MenuMyFragment in the continer view, added in initView, and the back button closes the
 * screen.
 */
package com.pelleren.tyzp.ui;

import butterknife.OnClick;

import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.jz.fragment.MenuMyFragment;

public class ZhHuAct extends BaseActivity {

    @Override
    public int intiLayout() {
        return R.layout.act_zh;
    }

    @Override
    public void initView() {
        MenuMyFragment menuMyFragment = new MenuMyFragment();
        // replace removes any fragment already in continer, and commit applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.continer,menuMyFragment).show(menuMyFragment).commit();
    }

    @Override
    public void initData() {

    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
