/*
 * Plain holder for one share-grid cell: icon resource id, label text and click listener.
 */
package com.dordero.shunguang.base.share;

import android.view.View;

public class CustomerLogo {

	//图标
	public int logo;
	//文字
	public String label ;
	//按钮监听
	public View.OnClickListener listener;
	
}
