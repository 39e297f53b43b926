/*
 * Fragment that routes its two search entries: one opens the calendar screen RiLiAct and the other
 * opens the keyword search SearchAct.
 */
package com.pelleren.tyzp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseFragment;

public class SearchFrag extends BaseFragment {
    Unbinder unbinder;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_search, container, false);
    }


    /**
     * Each click starts the target activity without passing it any data.
     */
    @OnClick({R.id.rl_serach, R.id.key_serach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_serach:
                jumpAct(RiLiAct.class);
                break;
            case R.id.key_serach:
                jumpAct(SearchAct.class);
                break;
        }
    }
}
