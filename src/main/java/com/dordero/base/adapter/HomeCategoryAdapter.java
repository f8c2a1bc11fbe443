/*
 * Feeds a list of CategoryModel cells to an AdapterView, where each cell shows the model's icon
 * and its name. The icon is loaded through the shared ImageLoader with the common ImageLoaderUtils
 * options. The list is kept by reference, so changes to it show only after the view is told to
 * refresh.
 */
package com.dordero.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.R;
import com.dordero.base.model.CategoryModel;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类格子
 */
public class HomeCategoryAdapter extends BaseAdapter {

	private List<CategoryModel> mList;
	private LayoutInflater mInflater;

	public HomeCategoryAdapter(Context context, List<CategoryModel> list) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids move when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is passed in. Both
		// the icon and the name are set again below, so content left over from another position is
		// overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_btn_group, parent, false);
		}
		CategoryModel model = mList.get(position);
		ImageLoader.getInstance().displayImage(model.getIcon(),
				(ImageView) convertView.findViewById(R.id.iv_btn_ico), ImageLoaderUtils.getImageOption());
		((TextView) convertView.findViewById(R.id.tv_btn_name)).setText(model.getName());
		return convertView;
	}
}
