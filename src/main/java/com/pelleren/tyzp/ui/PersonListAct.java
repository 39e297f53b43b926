/*
 * Shows one user's profile and that user's diary entries, for the account passed in the extras
 * under "account". initData starts getInfo, which fills the header, and getList, which loads that
 * account's entries with status "2". Each list row binds content, category, like count and an
 * image grid, and starts its own author lookup through getuserinfo. Tapping a like count toggles
 * the current user's Zan record for that diary, adjusts zan_num, updates the diary and reloads the
 * whole list through getList.
 */
package com.pelleren.tyzp.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.bean.User;
import com.pelleren.tyzp.bean.Zan;
import com.pelleren.tyzp.utils.SimpleAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonListAct extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    /**
     * Backing list of the row adapter; getList replaces its contents and then notifies the
     * adapter.
     */
    private List<Diary> diaries = new ArrayList<>();
    private SimpleAdapter<Diary> adapter;
    /**
     * Whose profile this is; getInfo and getList filter on it, while zan filters on the logged-in
     * userbean instead.
     */
    private String account;

    @Override
    public int intiLayout() {
        return R.layout.act_person;
    }

    @Override
    public void initView() {
        // Dark status-bar icons with no extra darkening of the bar.
        ImmersionBar.with(this).statusBarDarkFont(true, 0f).init();
        Bundle bundle = getIntent().getExtras();
        // A launch without extras fails here; a missing "account" leaves account null for the
        // queries.
        account = bundle.getString("account");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter<>(R.layout.item_gc_1, diaries, new SimpleAdapter.ConVert<Diary>() {
            @Override
            public void convert(BaseViewHolder helper, final Diary diary) {
                // Starts a new backend query on every bind; name and avatar are filled in on the
                // holder when the answer arrives.
                getuserinfo(helper, diary);
                helper.setText(R.id.tv_content, diary.content);
                helper.setText(R.id.tv_type, diary.type);
                helper.setText(R.id.tv_zan_num, diary.zan_num + "");
                // Each bind replaces the listener, so a tap always acts on the diary currently
                // bound to the row.
                helper.getView(R.id.tv_zan_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zan(diary);
                    }
                });
                RecyclerView recycler_img = helper.getView(R.id.recycler_img);
                // A fresh three-column layout manager is set on every bind of the nested grid.
                recycler_img.setLayoutManager(new GridLayoutManager(PersonListAct.this, 3));

                // Same img JSON shape that ModifyAct reads and writes: an array of objects with
                // "url". A row without images, or with malformed ones, keeps no earlier adapter.
                recycler_img.setAdapter(null);
                if (!TextUtils.isEmpty(diary.img)) {
                    try {
                        List<String> imgs = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(diary.img);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String url = jsonArray.getJSONObject(i).optString("url");
                            imgs.add(url);
                        }
                        recycler_img.setAdapter(new SimpleAdapter<>(R.layout.item_img, imgs, new SimpleAdapter.ConVert<String>() {
                            @Override
                            public void convert(BaseViewHolder helper, String imgUrl) {
                                ImageView view = helper.getView(R.id.iv);
                                Glide.with(PersonListAct.this).load(imgUrl).into(view);
                                // Rows here are read-only, so the delete badge shared with the
                                // edit grid is hidden.
                                helper.getView(R.id.iv_del).setVisibility(View.GONE);
                            }
                        }));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the author of one diary by diary.account and writes name and avatar into the given
     * holder; only the first match is used.
     */
    private void getuserinfo(final BaseViewHolder helper, Diary diary) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("account", diary.account);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // A failed lookup leaves the row as it is.
                if (list == null) {
                    return;
                }
                Log.e("COUNT", list.size() + "---");
                if (list.size() > 0) {
                    User user = list.get(0);
                    // An empty nickname falls back to the account string, the same rule getInfo
                    // uses for the header.
                    if (TextUtils.isEmpty(user.nick_name)) {
                        helper.setText(R.id.tv_nick, user.account);
                    } else {
                        helper.setText(R.id.tv_nick, user.nick_name);
                    }
                    CircleImageView view = helper.getView(R.id.userimg);
                    // Without an uploaded image the avatar keeps whatever the layout or an earlier
                    // bind showed.
                    if (user.imgFile != null) {
                        Glide.with(PersonListAct.this).load(user.imgFile.getUrl()).into(view);
                    }


                }
            }
        });
    }


    @Override
    public void initData() {
        // Both queries are asynchronous and independent, so header and list can fill in either
        // order.
        getInfo();
        getList();
    }

    private void getInfo() {
        BmobQuery<User> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("account", account);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                // A failed or empty lookup leaves the header as laid out.
                if (list != null && list.size() > 0) {
                    User user = list.get(0);
                    if (TextUtils.isEmpty(user.nick_name)) {
                        tvNick.setText(user.account);
                    } else {
                        tvNick.setText(user.nick_name);
                    }
                    if (!TextUtils.isEmpty(user.sex)) {

                        // "nan" selects the nan drawable; any other non-empty value selects nv,
                        // and an empty one leaves the icon unchanged.
                        if (user.sex.equals("nan")) {
                            ivSex.setImageResource(R.drawable.nan);
                        } else {
                            ivSex.setImageResource(R.drawable.nv);
                        }
                    }
                    if (!TextUtils.isEmpty(user.age)) {
                        tvAge.setText("年龄：" + user.age);
                    } else {
                        // A missing age is shown as the literal for "none" after the same prefix.
                        tvAge.setText("年龄：无");
                    }
                    if (user.imgFile != null) {
                        Glide.with(PersonListAct.this).load(user.imgFile.getUrl()).into(ivHead);
                    }
                }

            }
        });
    }

    private void getList() {
        BmobQuery<Diary> bmobQuery = new BmobQuery<>();
        // Only entries with status "2" for this account are listed.
        bmobQuery.addWhereEqualTo("status", "2");
        bmobQuery.addWhereEqualTo("account", account);
        bmobQuery.findObjects(new FindListener<Diary>() {
            @Override
            public void done(List<Diary> list, BmobException e) {
                // Cleared here so that the reload after a like replaces the list instead of
                // appending duplicates, and the adapter is told even when nothing came back.
                diaries.clear();
                if (e != null) {
                    // After an error the list is still cleared and redrawn, so no stale rows
                    // remain.
                    toast("加载失败");
                }
                if (list != null && list.size() > 0) {
                    diaries.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }


    /**
     * Toggles the current user's like on one diary: one Zan record per account and diary id is
     * looked up, then deleted or created. For example, a count of 5 that the user had liked
     * becomes 4, and an unliked one becomes 6. Each path then updates the diary and reloads the
     * list.
     */
    private void zan(final Diary diary) {
        BmobQuery<Zan> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.addWhereEqualTo("d_id", diary.getObjectId());
        bmobQuery.findObjects(new FindListener<Zan>() {
            @Override
            public void done(List<Zan> list, BmobException e) {
                if (e != null) {
                    toast("点赞失败");
                    return;
                }
                // An existing record means the user already liked this entry, so the tap removes
                // the like.
                if (list.size() > 0) {
                    Zan zan = list.get(0);
                    zan.delete(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e != null) {
                                toast("取消失败");
                                return;
                            }
                            Toast.makeText(PersonListAct.this, "取消成功", Toast.LENGTH_LONG).show();
                            // The new count is computed from the locally held value and written
                            // with a full diary update; it is not read back from the backend
                            // first.
                            diary.zan_num = diary.zan_num - 1;
                            diary.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    // The list reloads whether or not the update succeeded, so the
                                    // shown count follows the backend.
                                    getList();
                                }
                            });
                        }
                    });
                } else {
                    // No record yet: a new Zan ties the logged-in account to this diary's object
                    // id.
                    Zan zan = new Zan();
                    zan.account = userbean.account;
                    zan.d_id = diary.getObjectId();
                    zan.save(new SaveListener<String>() {
                        @Override
                        public void done(String s, BmobException e) {
                            if (e != null) {
                                toast("点赞失败");
                                return;
                            }
                            Toast.makeText(PersonListAct.this, "点赞成功", Toast.LENGTH_LONG).show();
                            // Incremented only after the Zan record was saved, mirroring the
                            // decrement path above.
                            diary.zan_num = diary.zan_num + 1;
                            diary.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    getList();
                                }
                            });
                        }
                    });

                }
            }
        });


    }


}
