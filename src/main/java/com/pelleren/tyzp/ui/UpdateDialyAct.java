/*
 * Read-only view of one diary entry passed in the intent extras under "bean". It shows the time,
 * the content at the entry's stored text size, and every image from the entry's JSON image list in
 * a three-column grid. The same extras bundle is forwarded to ModifyAct for editing, and the share
 * button sends the content through the one-key share dialog.
 */
package com.pelleren.tyzp.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.bean.ImageBean;
import com.pelleren.tyzp.utils.DisplayUtil;
import com.pelleren.tyzp.utils.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialyAct extends BaseActivity {

    @BindView(R.id.et_content)
    TextView etContent;
    @BindView(R.id.recycler_img)
    RecyclerView recyclerImg;
    /**
     * Kept so the edit button can forward the same extras, Diary included, to ModifyAct.
     */
    private Bundle bundle;
    private Diary bean;
    private List<ImageBean> imageBeans = new ArrayList<>();
    private SimpleAdapter<ImageBean> simpleAdapter;
    @BindView(R.id.tv_time)
    TextView tvTime;

    @Override
    public int intiLayout() {
        return R.layout.act_up_dialy;
    }

    @Override
    public void initView() {
        bundle = getIntent().getExtras();
        bean = (Diary) bundle.getSerializable("bean");
        tvTime.setText(bean.time);
        etContent.setText(bean.content);
        // txtsize is parsed as a float, converted from sp to pixels and halved, and setTextSize
        // then reads the result as sp. A non-numeric txtsize throws NumberFormatException here.
        etContent.setTextSize(DisplayUtil.sp2px(this, Float.parseFloat(bean.txtsize)) / 2);
        if (!TextUtils.isEmpty(bean.img)) {
            try {
                JSONArray jsonArray = new JSONArray(bean.img);
                // Collects every element's url, where the list rows show only the first. A parse
                // error part way through keeps the images read before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = jsonObject.optString("url");
                    imageBeans.add(new ImageBean(url));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        recyclerImg.setLayoutManager(new GridLayoutManager(this, 3));
        simpleAdapter = new SimpleAdapter<ImageBean>(R.layout.item_img, imageBeans, new SimpleAdapter.ConVert<ImageBean>() {

            @Override
            public void convert(BaseViewHolder helper, ImageBean item) {
                ImageView view = helper.getView(R.id.iv);
                Glide.with(UpdateDialyAct.this).load(item.url).into(view);
                // The shared item layout has a delete icon, and it is hidden here because this
                // screen does not change images.
                helper.getView(R.id.iv_del).setVisibility(View.GONE);
            }
        });
        recyclerImg.setAdapter(simpleAdapter);
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.iv_up, R.id.iv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_up:
                jumpAct(ModifyAct.class, bundle);
                break;
            case R.id.iv_share:
                showShare();
                break;
        }
    }

    /**
     * Shares a fixed title, the entry's content and a fixed network image.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("宜记");
        // text是分享文本
        oks.setText(bean.content);
        //分享网络图片
        oks.setImageUrl("https://bmob-cdn-26389.bmobpay.com/2019/08/26/e2c2a8c640b5d09280caad0125bb973b.png");
        // 启动分享GUI
        oks.show(this);
    }
}
