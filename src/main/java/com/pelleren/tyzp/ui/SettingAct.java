/*
 * Settings screen that shows the image cache size and clears that cache after a confirmation. The
 * other rows open an about page, a plain-text share chooser and a web page for the terms, and the
 * version row shows a fixed message.
 */
package com.pelleren.tyzp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.WebAct;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.utils.GlideCacheUtil;

public class SettingAct extends BaseActivity {

    @BindView(R.id.tv_size)
    TextView tvSize;

    @Override
    public int intiLayout() {
        return R.layout.act_set;
    }

    @Override
    public void initView() {
        GlideCacheUtil glideCacheUtil = GlideCacheUtil.getInstance();
        // The size is read once when the screen opens and is not measured again; after that, the
        // label changes only when the clear action sets it.
        String cacheSize = glideCacheUtil.getCacheSize(SettingAct.this);
        tvSize.setText(cacheSize);
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0f)
                .init();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.ll_about, R.id.ll_share, R.id.ll_xieyi, R.id.ll_banben, R.id.ll_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_about:
                jumpAct(AboutAct.class);
                break;
            case R.id.ll_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "投研智配，您值得拥有的工具.");
                // Wrapping the intent in a chooser makes the user pick the target app each time.
                shareIntent = Intent.createChooser(shareIntent, "投研智配");
                startActivity(shareIntent);
                break;
            case R.id.ll_xieyi:
                Bundle bundle = new Bundle();
                // The address is passed to WebAct in the bundle under the key "url".
                bundle.putString("url","http://www.terms.example/index.html");
                jumpAct(WebAct.class,bundle);
                break;
            case R.id.ll_banben:
                // No version check is made; the message is fixed.
                toast("已经是最新版");
                break;
            case R.id.ll_clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // 设置Dialog的内容
                builder.setMessage("您确定要清除缓存吗？");
                // 设置Button1参数
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlideCacheUtil glideCacheUtil = GlideCacheUtil.getInstance();
                        glideCacheUtil.clearImageDiskCache(SettingAct.this);
                        // The label is set to "0KB" directly instead of measuring the cache again
                        // after the clear.
                        tvSize.setText("0KB");
                    }
                });
                // 设置Button2参数
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
        }
    }
}
