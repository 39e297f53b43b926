/*
 * Fetches every diary of the signed-in account from Bmob, then builds a one-month report in
 * showReport. The report holds totals for the chosen month and the month before, per-type sums
 * sorted high to low, a pie chart and a ranked list that share the same TypeSum objects, and a
 * detail card for one type. getData runs on first load, on pull-to-refresh, when the tab is shown
 * again and after a month is picked. Switching between counting entries and summing likes only
 * recomputes from the diaries already fetched. total is shared with the list rows, which divide by
 * it for their percentages.
 */
package com.pelleren.tyzp.jz.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.base.BaseFragment;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.jz.view.CircleImageView;
import com.pelleren.tyzp.utils.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Report tab: the signed-in account's diary entries of one month grouped by type, measured by the
 * number of entries or by the likes they got. Views are bound by MenuTypeFragment_ViewBinding.
 */
public class MenuTypeFragment extends BaseFragment {

    /**
     * Slice colours are handed out by rank and start again from the first after six types.
     */
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    /**
     * Type name whose sum also gets its own other row.
     */
    private static final String NO_TYPE = "未分类";

    PieChart mChart;
    TextView centerTitle;
    TextView centerMoney;
    LinearLayout layoutCenter;
    ImageView centerImg;
    TextView dataYear;
    TextView dataMonth;
    LinearLayout layoutData;
    TextView cashSurplus;
    TextView cashCompared;
    CircleImageView circleBg;
    ImageView circleImg;
    RelativeLayout layoutCircle;
    TextView title;
    TextView money;
    TextView rankTitle;
    RelativeLayout layoutOther;
    TextView otherMoney;
    SwipeRefreshLayout swipe;
    RelativeLayout itemType;
    RelativeLayout itemOther;
    RecyclerView rvList;
    LinearLayout layoutTypedata;

    /**
     * Month shown; only its year and month matter, since diaries are matched by a yyyy-MM prefix.
     */
    private Calendar month = Calendar.getInstance();
    /**
     * false: the number of entries; true: the likes they got.
     */
    private boolean byZan;
    /**
     * Every diary of the account as last fetched; showReport filters it by month, so changing the
     * measure needs no new query.
     */
    private List<Diary> diaries = new ArrayList<>();
    /**
     * Backing list of the adapter, refilled in place by showReport so the adapter shows the new
     * rows after notifyDataSetChanged.
     */
    private List<TypeSum> ranks = new ArrayList<>();
    private SimpleAdapter<TypeSum> adapter;
    /**
     * Month total under the current measure; rows divide by it, so showReport sets it before
     * notifying the adapter.
     */
    private int total;
    /**
     * Rank of the type in the detail card; item_type clicks step it and wrap back to 0.
     */
    private int itemIndex;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frg_type, container, false);
    }

    @Override
    public void initData() {
        super.initData();
        rvList.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new SimpleAdapter<>(R.layout.item_rank, ranks, new SimpleAdapter.ConVert<TypeSum>() {
            @Override
            public void convert(BaseViewHolder helper, TypeSum sum) {
                helper.setText(R.id.tv_name, sum.name);
                helper.setText(R.id.tv_value, "" + sum.value);
                // Share of the month's total with one decimal: value 3 of total 8 gives 37.5%; a
                // zero total shows 0.0% instead of dividing by zero.
                helper.setText(R.id.tv_percent, String.format(Locale.CHINA, "%.1f%%", total == 0 ? 0f : sum.value * 100f / total));
            }
        });
        rvList.setAdapter(adapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }

    private void getData() {
        BmobQuery<Diary> bmobQuery = new BmobQuery<>();
        // The query has no date condition; month filtering happens locally in showReport.
        bmobQuery.addWhereEqualTo("account", userbean.account);
        bmobQuery.findObjects(new FindListener<Diary>() {
            @Override
            public void done(List<Diary> list, BmobException e) {
                // The spinner stops whether or not the query failed; on failure list is null, the
                // report is drawn from an empty list and every sum shows 0.
                swipe.setRefreshing(false);
                diaries.clear();
                if (list != null) {
                    diaries.addAll(list);
                }
                showReport();
            }
        });
    }

    private void showReport() {
        dataYear.setText(month.get(Calendar.YEAR) + "年");
        dataMonth.setText((month.get(Calendar.MONTH) + 1) + "月");
        centerTitle.setText(byZan ? "获赞" : "篇数");
        centerImg.setImageResource(byZan ? R.mipmap.bnv_jz_s : R.mipmap.bnv_jz_n);

        // A copy, so month itself is not moved; going back one month from January gives December
        // of the year before.
        Calendar last = (Calendar) month.clone();
        last.add(Calendar.MONTH, -1);
        // Diary.time is compared by prefix, so only diaries whose time starts with this year-month
        // form are counted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        String key = format.format(month.getTime());
        String lastKey = format.format(last.getTime());
        // LinkedHashMap keeps types in first-seen order, and the stable sort below leaves ties in
        // that order.
        Map<String, Integer> sums = new LinkedHashMap<>();
        int lastTotal = 0;
        total = 0;
        for (Diary diary : diaries) {
            // Counting mode adds 1 per diary; like mode adds its zan_num.
            int value = byZan ? diary.zan_num : 1;
            // Diaries outside both months are skipped, and the previous month only feeds
            // lastTotal, not the type sums. Example in counting mode: two diaries this month and
            // one the month before give total 2, lastTotal 1 and a shown change of +1.
            if (diary.time.startsWith(key)) {
                total += value;
                Integer sum = sums.get(diary.type);
                sums.put(diary.type, (sum == null ? 0 : sum) + value);
            } else if (diary.time.startsWith(lastKey)) {
                lastTotal += value;
            }
        }
        centerMoney.setText("" + total);
        cashSurplus.setText("" + lastTotal);
        int change = total - lastTotal;
        // A positive change gets an explicit plus; a negative one already carries its minus, and
        // zero shows 0.
        cashCompared.setText(change > 0 ? "+" + change : "" + change);
        // The untyped sum also stays in ranks and in the chart; this row shows it again on its
        // own, or 0 when there is none.
        otherMoney.setText("" + (sums.containsKey(NO_TYPE) ? sums.get(NO_TYPE) : 0));

        ranks.clear();
        for (Map.Entry<String, Integer> entry : sums.entrySet()) {
            ranks.add(new TypeSum(entry.getKey(), entry.getValue()));
        }
        Collections.sort(ranks, new Comparator<TypeSum>() {
            @Override
            public int compare(TypeSum a, TypeSum b) {
                // Highest value first.
                return b.value - a.value;
            }
        });
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < ranks.size(); i++) {
            // The colour is stored on the TypeSum so the detail card can match the slice; rank
            // index 6 gets the first colour again.
            ranks.get(i).color = COLORS[i % COLORS.length];
            entries.add(new PieEntry(ranks.get(i).value, ranks.get(i).name));
            colors.add(ranks.get(i).color);
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        mChart.setData(new PieData(dataSet));
        adapter.notifyDataSetChanged();
        rankTitle.setText(byZan ? "获赞排行" : "篇数排行");
        // The whole type block hides when the month has no diaries; showItem is then not called,
        // so the card keeps what it showed before.
        layoutTypedata.setVisibility(sums.isEmpty() ? View.GONE : View.VISIBLE);
        // After each recount the card goes back to the top-ranked type.
        itemIndex = 0;
        if (!ranks.isEmpty()) {
            showItem(ranks.get(0));
        }
    }

    private void showItem(TypeSum sum) {
        circleBg.setImageDrawable(new ColorDrawable(sum.color));
        circleImg.setImageResource(R.mipmap.bnv_jz_s);
        title.setText(sum.name);
        money.setText("" + sum.value);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_center:
                // Toggles the measure and redraws from the cached diaries without a new query.
                byZan = !byZan;
                showReport();
                break;
            case R.id.layout_data:
                TimePickerView pvTime = new TimePickerView.Builder(mActivity, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked date replaces month and the data is fetched again, though
                        // only its year and month are used.
                        month.setTime(date);
                        getData();
                    }
                }).build();
                // The picker opens at the month already shown.
                pvTime.setDate(month);
                pvTime.show();
                break;
            case R.id.item_type:
                if (!ranks.isEmpty()) {
                    // Cycles through the ranks: with 3 types the index goes 0, 1, 2, 0.
                    itemIndex = (itemIndex + 1) % ranks.size();
                    showItem(ranks.get(itemIndex));
                }
                break;
            case R.id.item_other:
                // A gray placeholder with value 0 is shown when the month has no untyped entries;
                // otherwise the ranked entry with its slice colour replaces it.
                TypeSum other = new TypeSum(NO_TYPE, 0);
                other.color = Color.GRAY;
                for (TypeSum sum : ranks) {
                    if (NO_TYPE.equals(sum.name)) {
                        other = sum;
                    }
                }
                showItem(other);
                break;
        }
    }

    /**
     * One type's value in the month shown, with its slice colour.
     */
    static class TypeSum {
        String name;
        int value;
        /**
         * Set by showReport after sorting; 0 until then.
         */
        int color;

        TypeSum(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }
}
