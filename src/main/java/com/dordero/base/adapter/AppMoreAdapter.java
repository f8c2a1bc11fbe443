/*
 * Reuses HomeAppAdapter unchanged for the more-apps grid, so both grids render their cells the
 * same way and all behaviour comes from the parent.
 */
package com.dordero.base.adapter;

import android.content.Context;

import com.dordero.shunguang.base.adapter.HomeAppAdapter;
import com.dordero.shunguang.base.model.HomeAppModel;

import java.util.List;

/**
 * 更多应用：与首页应用相同的格子
 */
public class AppMoreAdapter extends HomeAppAdapter {

	public AppMoreAdapter(Context context, List<HomeAppModel> list) {
		super(context, list);
	}
}
