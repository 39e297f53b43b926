/*
 * Lets the user type a keyword and lists the account's diary entries whose content contains it,
 * with an empty view when nothing matches. A search click stores the keyword in a field and calls
 * getData. getData fetches every entry for the account and keeps the matches in the diaries list
 * that the adapter renders. Rows render, open and delete as on the calendar screen, and after a
 * delete getData runs again with the stored keyword. Nothing loads until the first search, because
 * initData is empty.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.utils.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAct extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; getData clears and refills this same instance.
     */
    private List<Diary> diaries = new ArrayList<>();
    private SimpleAdapter<Diary> adapter;
    @BindView(R.id.et_content)
    EditText etContent;
    /**
     * Last keyword searched; del reuses it to refresh the results after a delete.
     */
    private String keyword;
    @BindView(R.id.no_data)
    LinearLayout no_data;

    @Override
    public int intiLayout() {
        return R.layout.act_search;
    }

    @Override
    public void initView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter<Diary>(R.layout.item_diary, diaries, new SimpleAdapter.ConVert<Diary>() {
            @Override
            public void convert(BaseViewHolder helper, Diary diary) {
                // Splits the time on whitespace into date and clock, e.g. yyyy-MM-dd HH:mm gives
                // "yyyy-MM-dd" and "HH:mm"; the day is the last two characters and the year-month
                // is everything before the last separator.
                String[] split = diary.time.split("\\s+");
                String date = split[0];
                String clock = split[1];
                helper.setText(R.id.tv_rq_day, date.substring(date.length() - 2, date.length()));
                helper.setText(R.id.tv_rq_yue, date.substring(0, date.length() - 3));
                helper.setText(R.id.tv_time, clock);
                helper.setText(R.id.tv_content, diary.content);
                ImageView iv = helper.getView(R.id.iv);
                ImageView iv_sh = helper.getView(R.id.iv_sh);
                // Status "1" shows the red mark and "3" the black one; other values hide it so a
                // recycled row doesn't keep an old mark.
                if (diary.status.equals("1")) {
                    iv_sh.setVisibility(View.VISIBLE);
                    iv_sh.setImageResource(R.drawable.sh_red);
                } else if (diary.status.equals("3")) {
                    iv_sh.setVisibility(View.VISIBLE);
                    iv_sh.setImageResource(R.drawable.sh_black);
                } else {
                    iv_sh.setVisibility(View.GONE);
                }
                // Only the first image of the JSON array is loaded; on a parse error the exception
                // is printed and nothing is loaded.
                if (TextUtils.isEmpty(diary.img)) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    try {
                        JSONArray jsonArray = new JSONArray(diary.img);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String url = jsonObject.optString("url");
                        Glide.with(SearchAct.this).load(url).into(iv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", diaries.get(position));
                // The Diary goes under "bean", the key UpdateDialyAct reads.
                jumpAct(UpdateDialyAct.class, bundle);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            // Held in a field so the button handlers built before the dialog exists can dismiss
            // it.
            private AlertDialog alertDialog;

            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchAct.this);
                builder.setTitle("确定删除吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // Deletes the entry at the position captured when the dialog opened.
                        del(diaries.get(position));
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
                // Consumed, so the row's click does not also open the entry.
                return true;
            }
        });
    }

    private void del(final Diary diary) {
        diary.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                Toast.makeText(SearchAct.this, e == null ? "删除成功" : "删除失败", Toast.LENGTH_LONG).show();
                // Reloads with the stored keyword whether the delete succeeded or failed.
                getData(keyword);
            }
        });
    }

    @Override
    public void initData() {

    }

    private void getData(final String content) {
        // Cleared before the request is sent, and matches are added when the answer arrives.
        diaries.clear();
        BmobQuery<Diary> bmobQuery = new BmobQuery<>();
        // The server filters only by account; the keyword is matched on the client below.
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<Diary>() {
            @Override
            public void done(List<Diary> list, BmobException e) {
                if (e != null) {
                    toast("加载失败");
                }
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Case-sensitive substring test on content, e.g. keyword "ab" matches
                        // "xaby" but not "AB".
                        if (list.get(i).content.contains(content)) {
                            diaries.add(list.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // Toggles on the filtered count, so the empty view also appears when the server
                // returned no rows or failed.
                if (diaries.size() > 0) {
                    no_data.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    no_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                keyword = etContent.getText().toString();
                // An empty keyword only shows a prompt and sends no query.
                if (TextUtils.isEmpty(keyword)) {
                    toast("请输入关键词");
                } else {
                    getData(keyword);
                }

                break;
        }
    }
}
