/*
 * Fetches one image URL on a background thread and writes the bytes to a timestamped JPEG in
 * CAMERA_PATH. Back on the UI thread, it asks the media scanner to index the file and shows a
 * toast with its path. Any exception, including a missing body when the status is not 200, gives a
 * null file and the failure toast instead.
 */
package com.dordero.shunguang.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dordero.shunguang.base.http.HttpDataUtils;
import com.dordero.shunguang.base.photo.PickPhotoUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads an image into the app photo folder and hands it to the gallery.
 */
public class DownloadPhoto extends AsyncTask<String, Void, File> {

    private Activity mActivity;

    public DownloadPhoto(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            // Only the first URL is used. For a non-200 answer, data is null, and the write below
            // throws into the catch.
            byte[] data = (byte[]) HttpDataUtils.sendHttpRequest(urls[0], null).get("responseData");
            File file = new File(PickPhotoUtil.CAMERA_PATH, PickPhotoUtil.getStringToday() + ".jpg");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            ToastUtils.show(mActivity, "图片保存失败");
        } else {
            // The scan broadcast lets the gallery list the new file without waiting for a full
            // rescan.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            ToastUtils.show(mActivity, "图片已保存到" + file.getPath());
        }
    }
}
