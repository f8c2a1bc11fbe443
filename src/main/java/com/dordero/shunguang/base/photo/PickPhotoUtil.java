/*
 * Photo helpers: a camera request that writes into a chosen path, a timestamp used for file names,
 * down-sampled decoding, and JPEG saving into CAMERA_PATH. CAMERA_PATH is fixed when the class
 * loads, from the external storage folder plus the Const folder names. The instance exists only
 * for takePhoto; every other helper is static.
 */
package com.dordero.shunguang.base.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dordero.shunguang.base.util.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PickPhotoUtil {

    /** 应用图片目录 */
    public static String CAMERA_PATH = Environment.getExternalStorageDirectory() + "/" + Const.APP_FILE_ROOT + "/" + Const.APP_NAME;

    private static PickPhotoUtil instance = new PickPhotoUtil();

    public static PickPhotoUtil getInstance() {
        return instance;
    }

    /** 拍照，照片写到outPath，结果为request 201 */
    public void takePhoto(Activity activity, String name, String outPath) {
        File file = new File(outPath);
        // The camera app can write the output file only if its folder exists; mkdirs does nothing
        // when the folder is already there.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The activity receives the result in onActivityResult with request code 201; the photo
        // itself is already at outPath.
        activity.startActivityForResult(intent, 201);
    }

    public static String getStringToday() {
        // Fourteen digits from year to second, in the default time zone; two calls within the same
        // second give the same name.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** 按目标宽高缩小读取 */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 file decoded for 1000x1000 gives min(4, 3) = 3, which the decoder
        // rounds down to a power of two, here 2. Any result below 1 becomes 1, so smaller images
        // are not scaled.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    /** 保存为 CAMERA_PATH/name.jpg，返回路径 */
    public static String saveBmpToSd(Bitmap bmp, String name) {
        File file = new File(CAMERA_PATH, name + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. An IOException is only printed, and the
            // path is still returned.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
