/*
 * Shows a full-screen popup offering three ways to get a photo: take one with the camera, pick one
 * from the gallery, or cancel. The constructor keeps the context both as a Context and as an
 * Activity, because both the camera and the gallery choices start activities whose results return
 * to that Activity's onActivityResult. The camera choice passes cameraPath through to
 * PickPhotoUtil. The gallery choice opens MultiImageSelectorActivity for a single image under
 * request code Code.CODE_REQUEST_IMAGE, so the host activity must handle that code.
 */
package com.dordero.shunguang.base.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.util.Code;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * @Description: 显示拍照的提示框
 */
public class ShowPopup {
    public final static String IMAGE_UNSPECIFIED = "image/*";

    private Context mContext = null;
    private Activity mActivity = null;
    private View mPw = null;

    public ShowPopup(Context mContext, View pw) {
        this.mContext = mContext;
        this.mPw = pw;
        // The cast throws ClassCastException if the given context is not an Activity, so this
        // popup can only be built from an activity.
        mActivity = (Activity) mContext;
    }

    /**
     * 相册用户选择头像
     *
     * @param cameraPath 头像要保存的地址
     */
public void showPhotoWindow(final String cameraPath) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.pop_photo, null);
    // MATCH_PARENT in both directions makes the popup cover the whole window, and focusable true
    // lets it take input away from the screen beneath.
    final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);
    // mPw only supplies the window token, so it must already be attached to a window when this is
    // called.
    popupWindow.showAtLocation(mPw, Gravity.FILL, 0, 0);
    // A touch on the popup view that no child consumes dismisses the popup, and returning false
    // leaves the event unconsumed.
    view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            NBSEventTrace.onTouchEvent(v, event);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return false;
        }
    });
    //拍摄图片
    TextView mCameraTv = (TextView) view.findViewById(R.id.photo_camera);
    mCameraTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            popupWindow.dismiss();
            // The popup is closed first, then the save path goes to PickPhotoUtil together with
            // the fixed "tempUser" string.
            PickPhotoUtil.getInstance().takePhoto(mActivity,"tempUser",cameraPath);
        }
    });
    //选择图片
    TextView mGalleryTv = (TextView) view.findViewById(R.id.photo_gallery);
    mGalleryTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            popupWindow.dismiss();//将dialog消失
            // The selector is started after dismissal, so the popup is gone when the result comes
            // back.
            imageLibsGet();
        }
    });
    //取消选择图片
    TextView mCancelTv = (TextView) view.findViewById(R.id.photo_canel);
    mCancelTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    });
}

/**
 * 从相册获取图片
 */
public void imageLibsGet() {
    Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
    // 是否显示调用相机拍照
    intent.putExtra("show_camera", true);
    // 最大可选择图片数量
    intent.putExtra("max_select_count", 1);
    // 选择模式
    intent.putExtra("select_count_mode", 1);
    // The selected image comes back to mActivity's onActivityResult under Code.CODE_REQUEST_IMAGE.
    mActivity.startActivityForResult(intent, Code.CODE_REQUEST_IMAGE);
}
}
