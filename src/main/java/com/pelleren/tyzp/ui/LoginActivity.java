/*
 * Login screen: one click handler serves three controls. The phone-login link goes straight to
 * PhoneLoginAct; the other two buttons first check account and password, then call login or
 * register. Both paths query Bmob User rows by account. login compares the password with the first
 * match, and on success caches the user and a login flag with ACache, then replaces itself with
 * MainAct. register saves a new User only when the query succeeded and found no row with that
 * account.
 */
package com.pelleren.tyzp.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

import java.util.List;

/**
 * Logs in with account and password, registers an account with its phone, and links to the phone
 * login.
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_phone)
    EditText etPhone;

    @Override
    public int intiLayout() {
        return R.layout.act_login;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.bt_Login, R.id.bt_register, R.id.tv_phone_login})
    public void onViewClicked(View view) {
        // Phone login needs none of the fields, so it is handled before any check.
        if (view.getId() == R.id.tv_phone_login) {
            jumpAct(PhoneLoginAct.class);
            return;
        }
        // Fields are trimmed, so input of only spaces counts as empty; checks run in the order
        // account, password, phone, so only the first missing field is reported.
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast("请输入账号");
            return;
        }
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            toast("请输入密码");
            return;
        }
        if (view.getId() == R.id.bt_Login) {
            login(account, pwd);
            return;
        }
        // Only register reaches this point, so the phone is required for registering alone.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入电话");
            return;
        }
        register(account, pwd, phone);
    }

    private void login(String account, final String pwd) {
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.addWhereEqualTo("account", account);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // A failed query gives a null list and is reported the same way as an unknown
                // account.
                if (list == null || list.size() == 0) {
                    toast("账号不存在");
                } else if (!pwd.equals(list.get(0).pwd)) {
                    toast("密码错误");
                } else {
                    toast("登录成功");
                    // BaseActivity and BaseFragment read userbean back on every screen; islogin is
                    // stored as the string true.
                    ACache.get(LoginActivity.this).put("userbean", list.get(0));
                    ACache.get(LoginActivity.this).put("islogin", "true");
                    startActivity(new Intent(LoginActivity.this, MainAct.class));
                    // Finished so that back does not return to the login screen.
                    finish();
                }
            }
        });
    }

    private void register(final String account, final String pwd, final String phone) {
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.addWhereEqualTo("account", account);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // A null list means the lookup failed; nothing is saved then, so an account is
                // never added without the duplicate check.
                if (list == null) {
                    toast("注册失败");
                    return;
                }
                if (list.size() > 0) {
                    toast("账号已存在");
                    return;
                }
                User user = new User();
                user.account = account;
                user.pwd = pwd;
                user.phone = phone;
                // register only reports the result; it neither caches the user nor leaves this
                // screen.
                user.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        toast(e == null ? "注册成功" : "注册失败");
                    }
                });
            }
        });
    }
}
