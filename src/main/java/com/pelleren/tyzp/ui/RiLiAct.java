/*
 * Shows a calendar and lists the signed-in account's diary entries whose time contains the chosen
 * day, written as yyyy-MM-dd. The title TextView holds that day text and is the state the methods
 * share. initView sets it to today, the calendar's single-choose listener rewrites it, and both
 * getData and the delete callback read it back to reload. getData refills the diaries list that
 * the adapter renders. Tapping a row opens UpdateDialyAct with that Diary, and a long press asks
 * for confirmation, deletes the entry on the server and reloads.
 */
package com.pelleren.tyzp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.weiget.CalendarView;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseActivity;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.utils.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiLiAct extends BaseActivity {

    @BindView(R.id.calendar)
    CalendarView calendar;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; getData clears and refills this same instance, so a
     * notify is enough to redraw without giving the adapter a new list.
     */
    private List<Diary> diaries = new ArrayList<>();
    private SimpleAdapter<Diary> adapter;
    /**
     * Index 0 is the year, 1 the month and 2 the day; the calendar's start position and the first
     * title are both built from it.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();//今日的年月日

    @Override
    public int intiLayout() {
        return R.layout.act_rl;
    }

    @Override
    public void initView() {
        // Dates are passed as dot-separated strings, and the initial single selection is today, so
        // the calendar agrees with the title set below.
        calendar
                .setStartEndDate("2016.1", "2028.12")
                .setDisableStartEndDate("2016.10.10", "2028.10.10")//设置禁用日期
                .setInitDate(cDate[0] + "." + cDate[1])//设置初始定位
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2])//设置单选时初始化选中日期
                .init();//完成设置
        // Zero-pads month and day so the title reads yyyy-MM-dd, e.g. month 3 and day 7 give
        // "-03-07". The title is matched as a substring of each entry's time, so this padding has
        // to follow the format stored in Diary.time.
        if (cDate[1] < 10) {
            if (cDate[2] < 10) {
                tv_title.setText(cDate[0] + "-0" + cDate[1] + "-0" + cDate[2]);
            } else {
                tv_title.setText(cDate[0] + "-0" + cDate[1] + "-" + cDate[2]);
            }
        } else {
            if (cDate[2] < 10) {
                tv_title.setText(cDate[0] + "-" + cDate[1] + "-0" + cDate[2]);
            } else {
                tv_title.setText(cDate[0] + "-" + cDate[1] + "-" + cDate[2]);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter<Diary>(R.layout.item_diary, diaries, new SimpleAdapter.ConVert<Diary>() {
            @Override
            public void convert(BaseViewHolder helper, Diary diary) {
                // The time is split on whitespace into a date and a clock part; a value shaped
                // like yyyy-MM-dd HH:mm gives "yyyy-MM-dd" and "HH:mm", and the row uses both
                // parts.
                String[] split = diary.time.split("\\s+");
                String date = split[0];
                String clock = split[1];
                // The last two characters of the date are the day, and everything before the final
                // separator (length minus 3) is the year and month, so yyyy-MM-dd shows "dd" and
                // "yyyy-MM".
                helper.setText(R.id.tv_rq_day, date.substring(date.length() - 2, date.length()));
                helper.setText(R.id.tv_rq_yue, date.substring(0, date.length() - 3));
                helper.setText(R.id.tv_time, clock);
                helper.setText(R.id.tv_content, diary.content);
                ImageView iv = helper.getView(R.id.iv);
                ImageView iv_sh = helper.getView(R.id.iv_sh);
                // Status "1" shows the red mark and "3" the black one. Any other status hides the
                // view, which is needed because recycled rows would otherwise keep the previous
                // row's mark.
                if (diary.status.equals("1")) {
                    iv_sh.setVisibility(View.VISIBLE);
                    iv_sh.setImageResource(R.drawable.sh_red);
                } else if (diary.status.equals("3")) {
                    iv_sh.setVisibility(View.VISIBLE);
                    iv_sh.setImageResource(R.drawable.sh_black);
                } else {
                    iv_sh.setVisibility(View.GONE);
                }
                // img holds a JSON array of objects that each carry a url field, and the list
                // shows only the first one. On a parse error the exception is printed and no image
                // is loaded.
                if (TextUtils.isEmpty(diary.img)) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                    try {
                        JSONArray jsonArray = new JSONArray(diary.img);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String url = jsonObject.optString("url");
                        Glide.with(RiLiAct.this).load(url).into(iv);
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
                // Passes the whole Diary as a Serializable under "bean", the key UpdateDialyAct
                // reads it from.
                bundle.putSerializable("bean", diaries.get(position));
                jumpAct(UpdateDialyAct.class, bundle);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            // Kept in a field so the button handlers, which are built before the dialog exists,
            // can dismiss it; each long press replaces it with a new dialog.
            private AlertDialog alertDialog;

            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RiLiAct.this);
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
                        // Looks up diaries by the position captured when the dialog opened.
                        del(diaries.get(position));
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
                // Consumed, so the row's click does not also open the entry.
                return true;
            }
        });
        calendar.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                // Applies the same padding as initView to the chosen date's solar year, month and
                // day; the new title then drives the reload.
                if (date.getSolar()[1] < 10) {
                    if (date.getSolar()[2] < 10) {
                        tv_title.setText(date.getSolar()[0] + "-0" + date.getSolar()[1] + "-0" + date.getSolar()[2]);
                    } else {
                        tv_title.setText(date.getSolar()[0] + "-0" + date.getSolar()[1] + "-" + date.getSolar()[2]);
                    }
                } else {
                    if (date.getSolar()[2] < 10) {
                        tv_title.setText(date.getSolar()[0] + "-" + date.getSolar()[1] + "-0" + date.getSolar()[2]);
                    } else {
                        tv_title.setText(date.getSolar()[0] + "-" + date.getSolar()[1] + "-" + date.getSolar()[2]);
                    }
                }
                getData(tv_title.getText().toString());
            }
        });

    }

    /**
     * Deletes the entry on the server and reloads the shown day whether or not the delete
     * succeeded, so the list follows the server state either way.
     */
    private void del(Diary diary) {
        diary.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                Toast.makeText(RiLiAct.this, e == null ? "删除成功" : "删除失败", Toast.LENGTH_LONG).show();
                getData(tv_title.getText().toString());
            }
        });
    }

    /**
     * Fetches every entry for the account and filters on the client, keeping those whose time
     * contains the given text. The list is cleared when the result arrives, so each answer
     * replaces the rows of the one before.
     */
    private void getData(final String time) {
        BmobQuery<Diary> bmobQuery = new BmobQuery<>();
        // Only the account is filtered on the server; the day is matched on the client below.
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<Diary>() {
            @Override
            public void done(List<Diary> list, BmobException e) {
                // Cleared before the error check, so a failed load leaves the list empty instead
                // of showing the previous day's rows.
                diaries.clear();
                if (e != null) {
                    toast("加载失败");
                }
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).time.contains(time)) {
                            diaries.add(list.get(i));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        // Loads the entries for the title text, which initView has set to today.
        getData(tv_title.getText().toString());
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
