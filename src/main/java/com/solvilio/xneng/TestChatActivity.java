/*
 * Chat screen built on the Ntalker ChatActivity that registers itself as listener for SDK events,
 * message links, the send-goods button and custom messages of type 2. A product card is sent as a
 * type-2 custom message carrying a title, price and image array. setCustomViewFromDB reads the
 * same array back to fill the item_product_list layout. Several listener methods are left empty.
 */
package com.solvilio.xneng;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.OnCustomMsgListener;
import cn.xiaoneng.uiapi.OnMsgUrlClickListener;
import cn.xiaoneng.uiapi.XNSDKListener;
import cn.xiaoneng.uiapi.XNSendGoodsBtnListener;

import com.bumptech.glide.Glide;
import com.dordero.shunguang.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TestChatActivity extends ChatActivity implements XNSDKListener, XNSendGoodsBtnListener,OnMsgUrlClickListener,OnCustomMsgListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Listeners are installed first, so they are already set when the base class's onCreate
		// runs.
		setExtraFunc();
		super.onCreate(savedInstanceState);
	}
	
	private void setExtraFunc(){
		//设置相关回调函数
		Ntalker.getInstance().setSDKListener(this);
		//点击消息超链接回调
		Ntalker.getExtendInstance().message().setOnMsgUrlClickListener(this);
		//监听发送商品信息按钮回调
		Ntalker.getExtendInstance().chatHeadBar().setOnSendGoodsListener(this);
		//自定义消息复制构造view
		Ntalker.getExtendInstance().message().setOnCustomMsgListener(2,R.layout.item_product_list,this);
	}
	
	/**
	 * 
	 * @param appgoodsinfo_type app商品类型
	 * @param clientgoodsinfo_type 客户商品类型
	 * @param goods_id 商品编号
	 * @param goods_name  商品名
	 * @param goods_price 商品价格
	 * @param goods_image 商品图片路径
	 * @param goods_url 商品Url链接
	 * @param goods_showurl 商品展示Url
	 * 
	 * 	商品框中点击发送按钮时的回调。
	 */
	@Override
	public void onClickShowGoods(int appgoodsinfo_type, int clientgoodsinfo_type,
			String goods_id, String goods_name, String goods_price, String goods_image,
			String goods_url, String goods_showurl) {
		//设置商品框按钮返回到网页客服显示
		Ntalker.getExtendInstance().chatHeadBar().setBackButtonFunctions();
	}

	@Override
	public void onClickMatchedStr(String matchedText, String url) {
		
	}

	@Override
	public void onError(int errorCode) {
		
	}

	/**
	 * 所有客服消息输出接口集合,type:消息类型
	 */
	@Override
	public void onChatMsg(boolean isSelfMsg, String settingId, String userName, String msgContent,
			long msgTime, boolean isUnread, int type, String extra) {
		
	}

	@Override
	public void onClickUrlorEmailorNumber(int clickType, String content) {
		
	}

	@Override
	public void onUnReadMsg(String settingId, String userName, String msgContent, int unreadCount) {
		
	}

	/**
	 * 发送商品框布局构造，回调其中的数据给代理人参考，根据实际情况添加数据
	 */
	@Override
	public void setSendGoodsBtnListener(View view, final String title, final String price, final String pic) {
		// Each call attaches a new click handler that captures this card's title, price and image.
		view.findViewById(R.id.tv_sendgoods).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				/**
				 * type:消息类型 content：构造发送Item显示的数据，根据自定义UI的定义进行设置。字符串数组保存，后续在非接收界面显示时
				 * UI界面绘制用户里Item时调用到
				 */
				Ntalker.getExtendInstance().message().sendCustomMsg(2, new String[] { title, price, pic });
			}
		});
	}

	/**
	 * 从绘制Item的处理函数 参数1，Item绘制UI的View实例 参数2，消息类型，对应sendmsg/onchatmsg中的msgType
	 * 参数3，content，构造发送Item显示的数据，根据自定义UI的定义进行设置。字符串数组保存，后续在非接收界面显示时 UI界面绘制用户里Item时调用到
	 */
	@Override
	public void setCustomViewFromDB(View view, int type, String[] content) {
		// Messages of any other type leave the view untouched.
		if (type == 2) {
			// Any exception, such as a content array shorter than three elements or a missing
			// view, is swallowed, which can leave the item only partly filled.
			try {
				TextView productName = (TextView) view.findViewById(R.id.tv_product_name);
				TextView productPrice = (TextView) view.findViewById(R.id.tv_product_price);
				ImageView pic = (ImageView) view.findViewById(R.id.im_product_img);
				productName.setText(content[0]);
				productPrice.setText(content[1]);
				// Glide shows pic_icon while the image at the URL in content[2] is loading.
				Glide.with(this).load(content[2]).placeholder(R.drawable.pic_icon).into(pic);
			} catch (Exception e) {
			}
		}
	}
}
