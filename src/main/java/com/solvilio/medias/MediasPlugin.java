/*
 * A Cordova plugin that serves two JavaScript actions: recording a video through CameraActivity,
 * and downloading a video by URL. execute stores the caller's callback and the arguments in
 * fields. It then either starts the work directly or asks for permissions first.
 * onRequestPermissionResult resumes the same work from those stored fields, so they must be set
 * before any permission prompt. Recording results come back through onActivityResult. Downloads
 * run on OkHttp's background thread, report through the stored callback, and may add the finished
 * file to the media gallery.
 */
package com.solvilio.medias;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dordero.shunguang.emc.DialogUtil;
import com.dordero.shunguang.update.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体插件：录制视频与下载视频
 */

public class MediasPlugin extends CordovaPlugin {

    /**
     * Used both for the three-permission request and for launching CameraActivity;
     * onRequestPermissionResult matches it to decide whether to open the camera.
     */
    private final int GET_PERMISSION_REQUEST = 100;
    /**
     * Storage-only request made for downloads; granting it re-enters downLoadFile with the saved
     * dloadUrl and mark.
     */
    private final int GET_WRITEEXTERNAL_REQUEST=200;

    /**
     * Replaced on every execute call, so late results from a download or from the camera go to the
     * most recent caller's callback.
     */
    CallbackContext callbackContext;
    CordovaInterface cordova;
    private Activity activity;
    /**
     * Recording limits are passed to CameraActivity as they are; minTime and maxTime hold
     * milliseconds.
     */
    private int maxTime = 30 * 1000;
    private int minTime = 5 * 1000;
    private int ysMinSize = 5;
    private int videoSize = 50;
    /**
     * Kept in fields so a download can be resumed from the permission callback after execute has
     * returned.
     */
    private String  dloadUrl;
    private int mark;
    /**
     * Created in downLoad and dismissed from the OkHttp callbacks.
     */
    private Dialog loadingDialog;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.activity = cordova.getActivity();
        this.cordova = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if (args != null) {
            // The catch is empty, so a missing argument or an unparsable value such as "1xs"
            // leaves StartMedias unhandled and execute returns false. Any fields set before the
            // exception keep their new values.
            try {
                if ("StartMedias".equals(action)) {
                    // Duration strings carry a trailing unit character, which is stripped before
                    // parsing; the seconds are stored as milliseconds, so "10s" stores 10000. A
                    // value without "s" leaves the current field unchanged.
                    if (args.getString(0) != null && args.getString(0).contains("s")) {
                        int index = args.getString(0).length() - 1;
                        minTime = Integer.parseInt(
                                args.getString(0).substring(0, index)) * 1000;
                    }

                    if (args.getString(1) != null && args.getString(1).contains("s")) {
                        int index = args.getString(1).length() - 1;
                        maxTime = Integer.parseInt(
                                args.getString(1).substring(0, index)) * 1000;
                    }


                    // getInt throws when the argument is absent, which leads to the empty catch
                    // above.
                    ysMinSize = args.getInt(2);
                    videoSize = args.getInt(3);
                    getPermissions();
                    return true;
                }
            } catch (Exception e) {
            }
            // This branch is outside the try, so a JSONException from a missing URL or mark
            // propagates to Cordova.
            if ("downloadVideo".equals(action)) {
                dloadUrl = args.getString(0);
                mark = args.getInt(1);
                // An empty URL returns true without answering the callback.
                if (dloadUrl != null && !dloadUrl.equals("")) {
                    // Mark 1 proceeds without storage permission; that mode writes under the Path
                    // data folder instead of the camera folder.
                    if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || mark == 1) {
                        downLoadFile();
                    }else {
                        PermissionHelper.requestPermission(this,GET_WRITEEXTERNAL_REQUEST,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }else{
                    return true;
                }

            }
        }
        return false;
    }

    private Intent getIntent(){
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("maxTime", maxTime);
        intent.putExtra("minTime", minTime);
        intent.putExtra("ysMinSize", ysMinSize);
        intent.putExtra("videoSize", videoSize);
        return intent;
    }

    private void getPermissions() {
        // Below API 23 permissions are granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)
                    && PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                cordova.startActivityForResult(this, getIntent(), GET_PERMISSION_REQUEST);

            } else {
                // The order matters: onRequestPermissionResult reads grantResults by position as
                // storage, audio, camera.
                PermissionHelper.requestPermissions(this, GET_PERMISSION_REQUEST,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
            }
        } else {
            cordova.startActivityForResult(this, getIntent(), GET_PERMISSION_REQUEST);
        }
    }




    /**
     * 下载视频
     */

    public void downLoadFile() {
        // The file name is the text after the last slash, so "/a/b.mp4" gives "b.mp4"; a query
        // string would stay in the name.
        String itemName= dloadUrl.substring(dloadUrl.lastIndexOf("/")+1);
        // Mark 1 answers at once with either the cached path or the URL, then caches the file in
        // the background without a dialog or any further callback.
        if (mark == 1){//播放模式：优先使用本地缓存
            String mFilePath = new Path(activity).DATA_PATH + File.separator + "video";
            File mFile =new File(mFilePath,itemName);
            if (mFile.exists()){
                //已下载，直接播放
                callbackContext.success(mFile.getPath());
            }else{
                callbackContext.success(dloadUrl);//先播放网络视频
                // Emptying the folder before each new download keeps at most one cached video
                // there; deleteFolder removes only the folder's direct files.
                File dir=new File(mFilePath);
                if (!dir.exists()){
                    dir.mkdir();
                }else{//删除该文件夹所有文件
                    deleteFolder(dir);
                }
                //再下载
                downLoad(dloadUrl,mFile,mark);
            }
        }else {
            // For any other mark, the copy is saved to the public camera folder with a "download_"
            // prefix.
            String mFilePath = Environment.getExternalStorageDirectory().getPath()+ File.separator + "DCIM/Camera";
            File file = new File(mFilePath);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            File mFile =new File(mFilePath, "download_"+itemName);
            // When the file already exists, only a toast is shown and no success or error is sent
            // for this call.
            if (mFile.exists()) {
                Toast.makeText(activity,"文件已经下载",Toast.LENGTH_SHORT).show();
            }else{
               downLoad(dloadUrl,mFile,mark);
            }
        }
    }


    private void downLoad(String downloadUrl, final File downloadFile, final int mark) {
        // A new client is built for every download, with 10-second connect, read and write
        // timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        if (mark != 1) {
            loadingDialog = DialogUtil.createLoadingDialog(activity, "正在下载", false, false, 0);
            loadingDialog.show();
        }

      //创建请求对象，地址加在里面
       final Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

       Call call = okHttpClient.newCall(request);

        // enqueue returns immediately; onFailure and onResponse run later on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // In mark 1 mode failures stay silent, because the callback was already answered
                // with the URL.
                if (mark != 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    callbackContext.error("下载失败");
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mark != 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // Declared outside the try so the finally block can close whatever was opened.
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File part = null;
                try {
                    is = response.body().byteStream();
                    // An error status such as 404 is a failed download: its page is not saved.
                    if (!response.isSuccessful()) {
                        // Reusing onFailure dismisses the dialog and reports the error; the return
                        // still runs the finally block, which closes the body stream.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The bytes go to a temporary file that takes the target name only when
                    // complete, so a dropped or still running download leaves no partial video there.
                    part = File.createTempFile("download", ".part", downloadFile.getParentFile());
                    fos = new FileOutputStream(part);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // renameTo reports failure by returning false, which is turned into an
                    // IOException so the catch removes the temporary file.
                    if (!part.renameTo(downloadFile)) {
                        throw new IOException("rename failed");
                    }
                    // Success is sent before the gallery insert, so an insert problem does not
                    // change the reported result.
                    if (mark != 1) {
                        callbackContext.success("下载完成");
                        insertGallery(downloadFile);
                    }

                } catch (IOException e) {
                    // Any I/O error, including a failed rename, deletes the partial temporary file
                    // and leaves the target name unused.
                    if (part != null) {
                        part.delete();
                    }
                    if (mark != 1) {
                        callbackContext.error("保存失败");
                    }
                } finally {
                    // Errors while closing are ignored; the result has already been reported by
                    // then.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Adds a MediaStore video row for the saved file and broadcasts a media-scan intent for the
     * returned Uri; this runs on the download thread.
     */
    private void insertGallery(File path){
        File  videoFile =new File(String.valueOf(path));
        ContentResolver mContentResolver = activity.getContentResolver();
        ContentValues videoValues = getVideoContentValues(activity, videoFile, System.currentTimeMillis());
        Uri videoUri=  mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(videoUri);
        activity.sendBroadcast(mediaScanIntent);
    }

  // 创建一个包含视频数据的ContentValues
  public static ContentValues getVideoContentValues(Context context, File file, long time) {
      ContentValues values = new ContentValues();
      values.put("title", file.getName());
      values.put("_display_name", file.getName());
      values.put("mime_type", "video/mp4");
      values.put("datetaken", time);
      values.put("date_modified", time);
      values.put("date_added", time);
      values.put("_data", file.getAbsolutePath());
      values.put("_size", file.length());
      return values;
  }

    //删除文件夹里面的所有文件
    public void deleteFolder(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isDirectory()) { // 判断是否是文件夹
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete(); // 删除所有文件
                }
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is not checked. Result code 101 carries the recording's "url" and
        // "path" extras, which are returned as videoFile and imageFile in a JSON string.
        if (resultCode == 101) {
            String path = intent.getStringExtra("path");
            String url = intent.getStringExtra("url");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("videoFile", url);
                jsonObject.put("imageFile", path);
                callbackContext.success(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Result code 103 only shows a toast; the JavaScript callback receives nothing.
        if (resultCode == 103) {
            Toast.makeText(activity, "请检查相机权限~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[]
            grantResults)
            throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == GET_PERMISSION_REQUEST) {
            // Counts denied permissions; a single denial is enough to skip the camera and show the
            // settings dialog.
            int errorCode = 0;
            if (grantResults.length >= 1) {
                boolean storageGranted = grantResults[0] == PackageManager
                        .PERMISSION_GRANTED;
                if (!storageGranted) {
                    errorCode++;
                }
                boolean audioGranted = grantResults[1] == PackageManager
                        .PERMISSION_GRANTED;
                if (!audioGranted) {
                    errorCode++;
                }
                boolean cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                if (!cameraGranted) {
                    errorCode++;
                }
                // When all three permissions are granted, the camera opens with the limits stored
                // by execute.
                if (errorCode == 0) {
                    cordova.startActivityForResult(this, getIntent(), GET_PERMISSION_REQUEST);
                } else {
                    Toast.makeText(activity, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    String msg = "当前操作缺少必要的权限，请在设置－应用－顺逛微店－权限中开启相机、录音、读写权限。";
                    DialogUtil.createMsgDialog(cordova.getActivity(),msg,"去设置",null,"取消",null);
                }
            }
        }else if (requestCode == GET_WRITEEXTERNAL_REQUEST && grantResults.length > 0){
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                downLoadFile();
            }else{
                String msg = "当前操作缺少必要的权限，请在设置－应用－顺逛微店－权限中开启存储权限。";
                DialogUtil.createMsgDialog(cordova.getActivity(),msg,"去设置",null,"取消",null);
            }
        }
    }

}
