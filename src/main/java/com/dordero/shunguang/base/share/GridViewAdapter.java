/*
 * Feeds the share GridView from a list of CustomerLogo entries. The count follows the list and is
 * zero when the list is null.
 */
package com.dordero.shunguang.base.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context cxt;
	private List<CustomerLogo> logos;

	public GridViewAdapter(Context cxt, List<CustomerLogo> logos) {
		this.cxt = cxt;
		this.logos = logos;
	}

	public int getCount() {
		if (logos == null) {
			return 0;
		} else
			return logos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new CustomerLogoView on every call and ignores convertView, so no cell views
		// are recycled.
		return new CustomerLogoView(cxt, logos.get(position));
	}
}
