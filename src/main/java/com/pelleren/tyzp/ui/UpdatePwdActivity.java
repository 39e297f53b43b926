/*
 * Lets the signed-in user change their password. The click handler sends the submit button to
 * submit(), which runs a fixed chain of checks and stops at the first one that fails, showing a
 * toast. Only when every check passes does uppwd() write the new password into the inherited
 * userbean and update it through Bmob. On success the user is cached under "userbean" and the
 * screen closes; on failure the in-memory user is read back from that cache.
 */
package com.pelleren.tyzp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

/*
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {


    @BindView(R.id.et_oldpwd)
    EditText etOldpwd;
    @BindView(R.id.et_newpwd)
    EditText etNewpwd;
    @BindView(R.id.et_newpwd1)
    EditText etNewpwd1;
    private String newpwd;


    @Override
    public int intiLayout() {
        return R.layout.act_find_pwd;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.0f).init();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.bt_Login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_Login:
                submit();
                break;
        }
    }

    /**
     * The checks run in this order: old password, new password and its repeat must be non-empty
     * after trimming, the two new entries must match, the old one must equal the cached password,
     * and the new one must pass the pattern.
     */
    private void submit() {
        // validate
        String oldpwd = etOldpwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldpwd)) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        newpwd = etNewpwd.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String newpwd1 = etNewpwd1.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd1)) {
            Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!newpwd.equals(newpwd1)){
            Toast.makeText(this, "两次输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The old password is checked against the locally held userbean, with no server round
        // trip.
        if(!oldpwd.equals(userbean.pwd)){
            toast("原密码不正确，请重新输入");
            return;
        }
        // Allows 8 to 16 letters or digits, rejecting all-digit and all-letter input: "abcd1234"
        // passes, "12345678" fails the first lookahead, "abc12" is too short, and "abc_1234" fails
        // on the underscore.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        if(!newpwd.matches(regex)){
            toast("密码不少于8位，必须有英文和数字。");
            return;
        }
        uppwd(newpwd);
    }

    private void uppwd(String newpwd) {
        // userbean is changed before the server answers, which is why the failure branch reloads
        // it from the cache.
        userbean.pwd=newpwd;
        userbean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    toast("修改成功");
                    // Caching the updated user lets later screens and the next old-password check
                    // see the new password.
                    ACache.get(UpdatePwdActivity.this).put("userbean", userbean);
                    finish();
                } else {
                    toast("修改失败");
                    // back to the saved user, whose password is still the old one
                    userbean = (User) ACache.get(UpdatePwdActivity.this).getAsObject("userbean");
                }
            }
        });
    }
}
