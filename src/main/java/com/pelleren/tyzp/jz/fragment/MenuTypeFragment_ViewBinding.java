/*
 * Fills MenuTypeFragment's view fields by looking up each id under a given root view and casting
 * it to the field's declared type. Four layouts (layout_center, layout_data, item_type,
 * item_other) also get debouncing click listeners that all call target.onViewClicked. Those four
 * views are kept in fields of this class so unbind can remove their listeners. unbind sets every
 * bound field on the fragment to null and may run only once per binding.
 */
package com.pelleren.tyzp.jz.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.pelleren.tyzp.R;
import com.pelleren.tyzp.jz.view.CircleImageView;

public class MenuTypeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private MenuTypeFragment target;

    /**
     * These four fields are used only by unbind to detach click listeners; the fragment's own
     * fields hold typed references to the same views.
     */
    private View layoutCenterView;
    private View layoutDataView;
    private View itemTypeView;
    private View itemOtherView;

    @UiThread
    public MenuTypeFragment_ViewBinding(final MenuTypeFragment target, View source) {
        this.target = target;

        target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", PieChart.class);
        target.centerTitle = Utils.findRequiredViewAsType(source, R.id.center_title, "field 'centerTitle'", TextView.class);
        target.centerMoney = Utils.findRequiredViewAsType(source, R.id.center_money, "field 'centerMoney'", TextView.class);
        // Reused for each clickable view: it is fetched untyped, then cast for the fragment field
        // and stored for listener removal.
        View view;
        view = Utils.findRequiredView(source, R.id.layout_center, "field 'layoutCenter' and method 'onViewClicked'");
        target.layoutCenter = Utils.castView(view, R.id.layout_center, "field 'layoutCenter'", LinearLayout.class);
        layoutCenterView = view;
        // The debouncing listener ignores rapid repeat clicks; all four views call the same
        // onViewClicked, which must tell them apart from p0.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.centerImg = Utils.findRequiredViewAsType(source, R.id.center_img, "field 'centerImg'", ImageView.class);
        target.dataYear = Utils.findRequiredViewAsType(source, R.id.data_year, "field 'dataYear'", TextView.class);
        target.dataMonth = Utils.findRequiredViewAsType(source, R.id.data_month, "field 'dataMonth'", TextView.class);
        // Same pattern as layout_center: bound, kept for unbind and sent to onViewClicked.
        view = Utils.findRequiredView(source, R.id.layout_data, "field 'layoutData' and method 'onViewClicked'");
        target.layoutData = Utils.castView(view, R.id.layout_data, "field 'layoutData'", LinearLayout.class);
        layoutDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.cashSurplus = Utils.findRequiredViewAsType(source, R.id.cash_surplus, "field 'cashSurplus'", TextView.class);
        target.cashCompared = Utils.findRequiredViewAsType(source, R.id.cash_compared, "field 'cashCompared'", TextView.class);
        target.circleBg = Utils.findRequiredViewAsType(source, R.id.circle_bg, "field 'circleBg'", CircleImageView.class);
        target.circleImg = Utils.findRequiredViewAsType(source, R.id.circle_img, "field 'circleImg'", ImageView.class);
        target.layoutCircle = Utils.findRequiredViewAsType(source, R.id.layout_circle, "field 'layoutCircle'", RelativeLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
        target.rankTitle = Utils.findRequiredViewAsType(source, R.id.rank_title, "field 'rankTitle'", TextView.class);
        target.layoutOther = Utils.findRequiredViewAsType(source, R.id.layout_other, "field 'layoutOther'", RelativeLayout.class);
        target.otherMoney = Utils.findRequiredViewAsType(source, R.id.other_money, "field 'otherMoney'", TextView.class);
        target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
        // item_type and item_other below follow the same clickable pattern.
        view = Utils.findRequiredView(source, R.id.item_type, "field 'itemType' and method 'onViewClicked'");
        target.itemType = Utils.castView(view, R.id.item_type, "field 'itemType'", RelativeLayout.class);
        itemTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_other, "field 'itemOther' and method 'onViewClicked'");
        target.itemOther = Utils.castView(view, R.id.item_other, "field 'itemOther'", RelativeLayout.class);
        itemOtherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        // The last lookup; if any earlier id is missing, the fields after it are never assigned.
        target.layoutTypedata = Utils.findRequiredViewAsType(source, R.id.layout_typedata, "field 'layoutTypedata'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MenuTypeFragment target = this.target;
        // A second unbind call lands here because target was cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the binding no longer refers to the fragment.
        this.target = null;

        // Nulling the fields drops the fragment's references to its views, so the view hierarchy
        // can be released while the fragment itself lives on.
        target.mChart = null;
        target.centerTitle = null;
        target.centerMoney = null;
        target.layoutCenter = null;
        target.centerImg = null;
        target.dataYear = null;
        target.dataMonth = null;
        target.layoutData = null;
        target.cashSurplus = null;
        target.cashCompared = null;
        target.circleBg = null;
        target.circleImg = null;
        target.layoutCircle = null;
        target.title = null;
        target.money = null;
        target.rankTitle = null;
        target.layoutOther = null;
        target.otherMoney = null;
        target.swipe = null;
        target.itemType = null;
        target.itemOther = null;
        target.rvList = null;
        target.layoutTypedata = null;

        // Each anonymous listener captured target, so removing it stops the views from still
        // referring to the fragment.
        layoutCenterView.setOnClickListener(null);
        layoutCenterView = null;
        layoutDataView.setOnClickListener(null);
        layoutDataView = null;
        itemTypeView.setOnClickListener(null);
        itemTypeView = null;
        itemOtherView.setOnClickListener(null);
        itemOtherView = null;
    }
}
