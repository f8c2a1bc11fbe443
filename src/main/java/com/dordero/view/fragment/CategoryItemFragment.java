/*
 * Shows one page of categories in a scrolling grid. newInstance stores the category list in the
 * fragment's arguments, onCreate reads it back and takes the host activity as context, and
 * onCreateView binds both to a HomeCategoryAdapter.
 */
package com.dordero.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.R;
import com.dordero.shunguang.base.activity.BaseFragment;
import com.dordero.base.adapter.HomeCategoryAdapter;
import com.dordero.base.model.CategoryModel;
import com.dordero.shunguang.base.widget.ScrollGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemFragment extends BaseFragment {
    private Context mContext;
    private ScrollGridView mGridView;
    private List<CategoryModel> list;

    public static CategoryItemFragment newInstance(Context context, ArrayList<CategoryModel> list) {
        CategoryItemFragment categoryItemFragment = new CategoryItemFragment();
        Bundle bundle = new Bundle();
        // Passing the list through the arguments Bundle lets the fragment rebuild it when the
        // system recreates the fragment.
        bundle.putParcelableArrayList("list", list);
        categoryItemFragment.setArguments(bundle);
        return categoryItemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The key must match the "list" key written in newInstance, which is where the arguments
        // are set.
        list = getArguments().getParcelableArrayList("list");
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View convertView = inflater.inflate(R.layout.item_home_hot_category_gridview, container, false);
        mGridView = (ScrollGridView) convertView.findViewById(R.id.gv_category);
        mGridView.setAdapter(new HomeCategoryAdapter(mContext, list));
        return convertView;

    }

    @Override
    public void onClick(View view) {
        // Clicks are only forwarded to NBSEventTrace for tracking.
        NBSEventTrace.onClickEvent(view);
    }
}
