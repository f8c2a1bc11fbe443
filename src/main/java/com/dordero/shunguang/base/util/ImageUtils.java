/*
 * Image helpers. cropImageUri starts the system square crop on a local file, and setPicToView
 * takes the crop result intent and saves the returned bitmap. getImage turns a stored image
 * address into one that can be loaded.
 */
package com.dordero.shunguang.base.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.photo.PickPhotoUtil;

import java.io.File;

public class ImageUtils {

    /** 系统裁剪，结果(request 116)以"data"返回，由setPicToView保存 */
    public static void cropImageUri(String path, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, Code.CODE_CROP_IMAGE);
    }

    /** 把裁剪结果保存为 CAMERA_PATH/head.jpg */
    public static void setPicToView(Intent data) {
        Bitmap photo = data.getParcelableExtra("data");
        if (photo != null) {
            PickPhotoUtil.saveBmpToSd(photo, "head");
        }
    }

    /** 图片地址：编码过的地址先还原，相对路径补上服务器地址 */
    public static String getImage(String image) {
        String url = EnCodeUtils.CodeToString(image);
        if (url == null || url.startsWith("http") || url.startsWith("file://")) {
            return url;
        }
        // Example: "img/a.jpg" becomes the server host plus "/img/a.jpg", while "/img/a.jpg" gets
        // no extra slash.
        return HttpUrl.DORDERO_SERVER_HOST + (url.startsWith("/") ? "" : "/") + url;
    }
}
