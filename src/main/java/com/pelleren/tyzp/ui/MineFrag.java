/*
 * Shows the profile of the user cached on the device and routes each row of the screen to another
 * activity or to a confirmation dialog. onResume rereads the cached User each time the fragment
 * resumes, so changes saved elsewhere appear when the user returns. Account removal deletes the
 * record on the server before it clears the local cache, while signing out only clears the cache.
 * Both then finish the host activity and open the login screen.
 */
package com.pelleren.tyzp.ui;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseFragment;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.utils.ACache;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFrag extends BaseFragment {

    @BindView(R.id.iv_head)
    CircleImageView iv_head;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    /**
     * Kept so that the button handlers of the removal dialog can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_mine, container, false);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expects a User cached under the key userbean. It replaces the inherited userbean, which
        // the removal handler later deletes.
        userbean = (User) ACache.get(mActivity).getAsObject("userbean");
        tvAccount.setText(userbean.account);
        // A null or empty nickname shows a placeholder text instead.
        tvNick.setText(TextUtils.isEmpty(userbean.nick_name) ? "无昵称" : userbean.nick_name);
        // Without an uploaded image, the head image from the layout stays.
        if (userbean.imgFile != null) {
            Glide.with(mActivity).load(userbean.imgFile.getUrl()).into(iv_head);
        }
    }

    @OnClick({R.id.ll_info, R.id.ll_uppwd, R.id.ll_zh, R.id.ll_yjfk, R.id.ll_yss, R.id.ll_lbbb, R.id.ll_zx, R.id.ll_set, R.id.ll_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_info:
                jumpAct(UserInfoAct.class);
                break;
            case R.id.ll_uppwd:
                jumpAct(UpdatePwdActivity.class);
                break;
            // ll_zh and ll_lbbb both open ZhHuAct.
            case R.id.ll_zh:
                jumpAct(ZhHuAct.class);
                break;
            case R.id.ll_yjfk:
                jumpAct(YjfkAct.class);
                break;
            case R.id.ll_yss:
                jumpAct(SetAppPwdAct.class);
                break;
            case R.id.ll_lbbb:
                jumpAct(ZhHuAct.class);
                break;
            case R.id.ll_zx:
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getActivity());
                logoutBuilder.setTitle("确定注销账户吗？");
                logoutBuilder.setMessage("注销后，该账号不能使用。");
                logoutBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissed before the asynchronous delete starts, so no dialog remains on
                        // screen while waiting.
                        alertDialog.dismiss();
                        // Deletes the user record on the server. Only on success is the cache
                        // cleared and login opened. On failure the dialog is already gone and
                        // a toast says so.
                        userbean.delete(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT).show();
                                    ACache.get(mActivity).clear();
                                    mActivity.finish();
                                    jumpAct(LoginActivity.class);
                                } else {
                                    Toast.makeText(getActivity(), "注销失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });

                logoutBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = logoutBuilder.create();
                alertDialog.show();
                break;
            case R.id.ll_set:
                jumpAct(SettingAct.class);
                break;
            case R.id.ll_exit:
                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(getActivity());
                exitBuilder.setMessage("您舍得离开吗？");
                exitBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears every entry of the cache, not only userbean, before leaving.
                        ACache.get(mActivity).clear();
                        mActivity.finish();
                        jumpAct(LoginActivity.class);
                    }
                });

                // The cancel handler adds nothing, because an AlertDialog closes itself when any
                // of its buttons is pressed.
                exitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                // show() builds and displays the dialog in one call, so no reference to it is
                // kept.
                exitBuilder.show();
                break;
        }
    }


}
