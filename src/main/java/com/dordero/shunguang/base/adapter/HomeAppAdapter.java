/*
 * Adapts a list of HomeAppModel items into home-screen app buttons, each with an icon loaded
 * asynchronously by the shared ImageLoader and a name. Rows are recycled through a ViewHolder kept
 * in the view tag. Tapping a row adds a page=app_home query parameter to the item's relative URL
 * and passes the full server URL to LoginUtil.isLoginStore.
 */
package com.dordero.shunguang.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.HomeAppModel;
import com.dordero.shunguang.base.util.ImageLoaderUtils;
import com.dordero.shunguang.base.util.ImageUtils;
import com.dordero.shunguang.base.util.LoginUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页使用广泛的应用
 */
public class HomeAppAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomeAppModel> mList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeAppAdapter(Context context, List<HomeAppModel> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);

	}

	/** Shows list in place of the one given before; notifyDataSetChanged redraws the rows. */
	public void setList(List<HomeAppModel> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// mList must be non-null, since the constructor and setList store it as given.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent, so the parent's default layout params apply.
			convertView = mInflater.inflate(R.layout.item_home_btn_group, null,
					false);
			viewHolder = new ViewHolder();
			viewHolder.mIcoIv = (ImageView) convertView
					.findViewById(R.id.iv_btn_ico);
			viewHolder.mNameTv = (TextView) convertView
					.findViewById(R.id.tv_btn_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HomeAppModel model = mList.get(position);

		// The icon path goes through ImageUtils.getImage first, and a load is started on every
		// bind, so a recycled row gets the new item's icon.
		imageLoader.displayImage(ImageUtils.getImage(model.getIcon()), viewHolder.mIcoIv, ImageLoaderUtils.getImageOption());
		viewHolder.mNameTv.setText(model.getName());

		// A new listener is set on each bind so it captures the current position, not the one the
		// recycled view was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTrace.onClickEvent(view);
				String url = mList.get(position).getUrl();
				// Adds the parameter with the right separator: "app/list" becomes
				// "app/list?page=app_home", and "app/list?id=2" becomes
				// "app/list?id=2&page=app_home".
				if(url.indexOf("?") == -1){//没包含的
					url += "?page=app_home";
				}else{
					url += "&page=app_home";
				}
				// The relative URL is joined to DORDERO_SERVER_HOST with a slash.
				LoginUtil.isLoginStore(mContext, HttpUrl.DORDERO_SERVER_HOST + "/" + url);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView mIcoIv;
		TextView mNameTv;
	}

}
