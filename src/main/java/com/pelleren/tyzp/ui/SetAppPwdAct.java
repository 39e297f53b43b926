/*
 * Edits an app password and an on/off flag, both kept in ACache under the keys "pwd" and "isPwd".
 * initView loads them into the field and the checkbox, and the OK button writes them back.
 */
package com.pelleren.tyzp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.utils.ACache;

public class SetAppPwdAct extends BaseActivity {

    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.cb)
    CheckBox cb;

    @Override
    public int intiLayout() {
        return R.layout.act_setpwd;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .init();
        String pwd = ACache.get(this).getAsString("pwd");
        etPwd.setText(pwd);
        String isPwd = ACache.get(this).getAsString("isPwd");
        // Any missing, empty or non-"1" value leaves the box unchecked, so only a stored "1"
        // checks it.
        if (!TextUtils.isEmpty(isPwd)) {
            if ("1".equals(isPwd)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
        } else {
            cb.setChecked(false);
        }
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.bt_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_ok:
                String pwd = etPwd.getText().toString();
                // An empty password saves nothing, not even the checkbox state.
                if (TextUtils.isEmpty(pwd)) {
                    toast("请输入密码");
                } else {
                    ACache.get(this).put("pwd", pwd);
                    // The flag is stored as the string "1" when checked and "0" otherwise, the
                    // values initView reads back.
                    if (cb.isChecked()) {
                        ACache.get(this).put("isPwd", "1");
                    } else {
                        ACache.get(this).put("isPwd", "0");
                    }
                    toast("设置成功");
                }
                break;
        }
    }
}
