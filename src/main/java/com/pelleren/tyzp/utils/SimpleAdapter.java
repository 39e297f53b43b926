package com.pelleren.tyzp.utils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * One adapter for every list: the row layout, the data and a ConVert that fills each row.
 */
public class SimpleAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    private final ConVert<T> conVert;

    public SimpleAdapter(int layoutResId, List<T> data, ConVert<T> conVert) {
        super(layoutResId, data);
        this.conVert = conVert;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        conVert.convert(helper, item);
    }

    public interface ConVert<T> {
        void convert(BaseViewHolder helper, T t);
    }
}
