/*
 * Feedback form: the submit button reads the text box and, if it is non-empty, saves a new YiJian
 * record through Bmob. On success it thanks the user and closes; on failure it shows a toast and
 * keeps the text for another try.
 */
package com.pelleren.tyzp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.YiJian;

public class YjfkAct extends BaseActivity {
    @BindView(R.id.tv_content)
    EditText tvContent;
    private String content;

    @Override
    public int intiLayout() {
        return R.layout.act_yjfk;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.0f).init();

    }

    @Override
    public void initData() {

    }
    @OnClick({R.id.iv_back, R.id.tv_up})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_up:
                // Stored in a field because save() reads it from there.
                content = tvContent.getText().toString();
                if(TextUtils.isEmpty(content)){
                    toast("请输入");

                }else {
                    save();
                }
                break;
        }
    }

    private void save() {
        final YiJian yiJian = new YiJian();
        yiJian.content = content;
        yiJian.phone = "asdas";
        yiJian.name = "sadasd";
        // The save is asynchronous; the screen closes only in the success callback.
        yiJian.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    toast("感谢您的宝贵意见...");
                    finish();
                } else {
                    toast("提交失败");
                }
            }
        });
        
    }
}
