/*
 * Full-screen portrait screen that returns one short video and a first-frame image to its caller.
 * The video comes either from recording with JCameraView or from picking a file in
 * SelectVideoActivity (request 200). Both paths set videoFilePath and firstPhotoPath and then
 * compare the file size with ysMinSize megabytes. Larger files are compressed on an AsyncTask into
 * a Compress folder while a loading dialog shows; resultType records which path started the
 * compression. Every success path finishes with result code 101 and the extras "url" and "path". A
 * camera error finishes with 103.
 */
package com.solvilio.medias;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.dordero.shunguang.R;
import com.dordero.shunguang.emc.DialogUtil;
import com.yovenny.videocompress.MediaController;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import projects.jgy.com.videolist.SelectVideoActivity;

public class CameraActivity extends AppCompatActivity {

    private JCameraView jCameraView;

    private ImageView imageView;

    private ArrayList<File> mList;

    private Intent intent;

    private String firstPhotoPath;//第一帧图片

    private String videoFilePath;//视频地址

    private String videoFileAbsPath;//视频压缩后的地址

    private int ysMinSize;//最小压缩的视频下限  只在该大小以上压缩（单位M）

    private int resultType;//用于区分压缩是拍摄还是App选取的   0 拍摄  1  选取

    private Dialog compressDialog;

    /**
     * Matches by extension without regard to case, so "IMG_1.JPG" passes and "clip.mp4" does not.
     */
    private FileFilter imageFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            String tmp = f.getName().toLowerCase();
            if (tmp.endsWith(".png") || tmp.endsWith(".jpg")
                    || tmp.endsWith(".jpeg"))
                return true;
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, flag);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.layout_camera);

        jCameraView = (JCameraView) findViewById(R.id.jcameraview);

        intent = this.getIntent();

        // Defaults apply when the caller omits an extra: 30000 and 5000 for the time limits, 5 for
        // the compression threshold and 50 for the picker's size limit.
        int maxTime = intent.getIntExtra("maxTime", 30000);
        int minTime = intent.getIntExtra("minTime", 5000);
        ysMinSize = intent.getIntExtra("ysMinSize", 5);
        int size = intent.getIntExtra("videoSize", 50);

        // Must run before setAlbum, which loads the album thumbnail into this view.
        imageView = jCameraView.photoImage();
        setAlbum();

        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        jCameraView.setTip("长按录制");
        // The maximum passed to the camera is 550 above the requested value, so the default 30000
        // becomes 30550.
        jCameraView.setVideoTime(maxTime + 550, minTime);
        jCameraView.setMediaQuality(JCameraView.MEDIA_QUALITY_MIDDLE);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Intent intent = new Intent();
                // Finishes with code 103 and an empty intent, so the caller gets neither url nor
                // path.
                CameraActivity.this.setResult(103, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "权限错误,请到设置-权限管理中开启。", Toast.LENGTH_SHORT).show();
            }
        });

        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // Any exception in this block is swallowed, and the screen then stays open with no
                // result set.
                try {
                    //获取第一帧图片

                    firstPhotoPath = FileUtil.saveBitmap("JCamera", firstFrame);

                    videoFilePath = url;

                    File videoFile = new File(videoFilePath);

                    // The threshold is in bytes, so the default of 5 gives 5 * 1024 * 1024 =
                    // 5,242,880. A 6 MB recording is compressed, and a 4 MB one is returned as it
                    // is.
                    if (getFileSize(videoFile)>ysMinSize*1024*1024){
                        resultType=0;
                        fileCompressor(videoFilePath);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("url", videoFilePath);
                        intent.putExtra("path", firstPhotoPath);
                        setResult(101, intent);
                        finish();
                    }


                } catch (Exception e) {

                }
            }
        });
        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        //右边按钮点击事件
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The picker gets the same duration limits and the size limit, and its answer
                // arrives in onActivityResult with request code 200.
                Intent intent = new Intent(CameraActivity.this, SelectVideoActivity.class);
                intent.putExtra("minDuration", minTime);
                intent.putExtra("maxDuration", maxTime);
                intent.putExtra("videoSize", size);//最大视频限制
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        //隐藏状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, sticky immersive mode hides both the status and navigation
            // bars. Older versions only hide the status bar.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the camera view so that both lifecycles stay
        // in step.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setAlbum() {

        // Shows a rounded placeholder icon first, which stays if the camera folder is missing or
        // holds no images.
        Glide.with(this).load(R.drawable.icon_photo).transform(new GlideRoundTransform(this, 10)).into(imageView);

        mList=new ArrayList<>();

        String path= Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera";

        File albumdir=new File(path);

        if (albumdir.exists()) {
            File[] imgfile = albumdir.listFiles(imageFilter);
            // listFiles returns null when the path is not a readable directory, and that case is
            // treated as zero images.
            int len = imgfile == null ? 0 : imgfile.length;
            if (len>0){
                for (int i=0;i<len;i++){
                    mList.add(imgfile[i]);
                }

                // Sorted newest first, so index 0 is the most recently modified photo and becomes
                // the thumbnail.
                Collections.sort(mList,new FileComparator());

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                Glide.with(this).load(mList.get(0).getPath())
                        .transform(new GlideRoundTransform(this, 10))
                        .into(imageView);
            }
        }
    }

    /**
     * 文件时间排序比较器 由大到小
     */
    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Comparing rhs before lhs gives descending order. Long.compare avoids the overflow a
            // subtraction of two timestamps could cause.
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }

    }


    //压缩视频
    private void fileCompressor(String fileUrl) {
        // Creates the output folder if it is missing. The file name uses the current time in
        // milliseconds, in the form video_<millis>.mp4.
        String mVideoPath = Environment.getExternalStorageDirectory().getPath()+ File.separator + "Compress";
        File file = new File(mVideoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String videoFileName = "video_" + System.currentTimeMillis() + ".mp4";
        // Kept in a field because onPostExecute reads it when the background work ends.
        videoFileAbsPath = mVideoPath + File.separator + videoFileName;

        new VideoCompressor().execute(new String[]{fileUrl, videoFileAbsPath});

    }


    class VideoCompressor extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created and shown on the UI thread before the background conversion starts; it
            // cannot be cancelled by the user.
            compressDialog  = DialogUtil.createLoadingDialog(CameraActivity.this, "正在压缩", false,false,0);
            compressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... paths) {
            // Runs off the UI thread. paths[0] is the source and paths[1] the destination, as
            // passed by fileCompressor.
            return MediaController.getInstance().convertVideo(paths[0], paths[1]);
        }


        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);

            Intent intent=new Intent();

            if (compressDialog.isShowing()){
                compressDialog.dismiss();
            }

            // If conversion fails, the uncompressed original is returned. If it succeeds, a
            // recorded source (resultType 0) is deleted after the compressed path is chosen, while
            // a picked source (resultType 1) is kept.
            if (!compressed){
                intent.putExtra("url",videoFilePath);
            }else {
                if (resultType==0){
                    intent.putExtra("url",videoFileAbsPath);
                    File file = new File(videoFilePath);
                    file.delete();
                }else if (resultType==1){
                    intent.putExtra("url",videoFileAbsPath);
                }
            }

            // The first-frame path and code 101 are sent whether or not compression succeeded.
            intent.putExtra("path",firstPhotoPath);
            setResult(101,intent);
            finish();
        }
    }
    //获取文件的大小
    private long getFileSize(File file) {
        // Returns 0 when the file is missing or cannot be opened. Otherwise it uses available() on
        // a fresh stream, which for a local file reports its length in bytes.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return size;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful picker result with data; cancelled or other results leave the
        // screen open.
        if (requestCode==200&&resultCode== Activity.RESULT_OK&&data!=null){
            videoFilePath=data.getStringExtra("urlFile");
            // The size comes from the picker's extra and is not measured here; when it is missing
            // it defaults to 0, so no compression happens.
            long urlSize = data.getLongExtra("urlSize", 0);

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            mmr.setDataSource(videoFilePath);

            Bitmap bitmap = mmr.getFrameAtTime();
            firstPhotoPath=FileUtil.saveBitmap("Camera",bitmap);
            // The frame is recycled only after saveBitmap has written it, so the saved image is
            // not affected.
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            try {
                mmr.release();
            } catch (IOException e) {
            }

            if(urlSize>ysMinSize*1024*1024){
                // Marks the source as picked, so onPostExecute keeps the user's original file
                // after compression.
                resultType=1;
                fileCompressor(videoFilePath);
            }else{
                Intent intent=new Intent();
                intent.putExtra("url",videoFilePath);
                intent.putExtra("path",firstPhotoPath);
                setResult(101,intent);
                finish();
            }
        }

    }
}
