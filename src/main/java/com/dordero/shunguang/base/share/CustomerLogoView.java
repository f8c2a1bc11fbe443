/*
 * Builds one cell of the share grid by inflating item_share_open into this RelativeLayout. Only
 * the constructor that takes a CustomerLogo looks up the label and icon views and fills them from
 * the logo. The other two constructors inflate the same layout but leave the label and icon fields
 * null.
 */
package com.dordero.shunguang.base.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 
 * Describe 自定义逻辑按钮
 */
public class CustomerLogoView extends RelativeLayout implements
		View.OnClickListener {
	/** 显示内容 **/
	private CustomerLogo logo ;
	/** 文本 **/
	private TextView label;
	/**图片**/
	private ImageView icon;
	
	int screenWidth ; 
	

	public CustomerLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.item_share_open, this);
	}
	
	public CustomerLogoView(Context context) {
		super(context);
		inflate(getContext(), R.layout.item_share_open, this);
	}
	
	public CustomerLogoView(Context context, CustomerLogo logo) {
		super(context);
		// Centers the inflated content inside this RelativeLayout.
		setGravity(Gravity.CENTER);
		inflate(getContext(), R.layout.item_share_open, this);
		label = (TextView) findViewById(R.id.open_lable);
		icon = (ImageView) findViewById(R.id.open_img);
		label.setText(logo.label);
		// logo.logo must be a drawable resource id; the logo's listener field is not read here.
		icon.setImageResource(logo.logo);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
	}

}
