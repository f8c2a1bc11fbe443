package com.dordero.shunguang.base.wheelview.wheelcity.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    /**
     * 获取齿状数据项
     *
     * @return 该值为数据项的个数
     */
    public int getItemsCount();

    /**
     * 获取齿轮条目的内容
     *
     * @param index      条目索引从0到getItemsCount() - 1范围内
     * @param cachedView 从前数据缓存视图
     * @param parent     父视图，通常导致在合适的布局参数返回视图中不使用
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * @param cachedView 从前数据缓存视图
     * @param parent     父视图，通常导致在合适的布局参数返回视图中不使用
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册适配数据集观察每个更改监听齿的条目数据
     *
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册监听
     *
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
