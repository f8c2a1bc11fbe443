/*
 * Downloads network images and hands them to external share screens through explicit intents, or
 * builds one bitmap, optionally with a QR image drawn in its lower-left corner, and sends it
 * through the WXAPI. For that send, the caller's ShareCallback is stored in a synchronized static
 * map under the request's random transaction id. A static map of soft references caches composed
 * bitmaps keyed by the image URL joined to the QR URL. Every download blocks the calling thread.
 */
package com.solvilio.umeng;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareMultiplePictures {
	/**
	 * Plain HashMap with no locking, unlike callbackMap; keys are imgUrl + qrUrl, so a null qrUrl
	 * contributes the text "null" (for example "a.png" and null give "a.pngnull").
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Request code passed to startActivityForResult by shareToWeixinTimeLine, so the caller's
	 * onActivityResult can recognise that share.
	 */
	public static final int RESULT_CODE = 99999999;

	/**
	 * 回调集合
	 */
	private static final Map<String, ShareCallback> callbackMap = new HashMap<String, ShareCallback>();

	/**
	 * The first callback registered for an id wins; a later call with the same id is ignored.
	 */
	public static void registCallback(String id, ShareCallback cb) {
		synchronized (callbackMap) {
			if (!callbackMap.containsKey(id)) {
				callbackMap.put(id, cb);
			}
		}
	}

	public static void unRegistCallback(String id) {
		synchronized (callbackMap) {
			if (callbackMap.containsKey(id))
				callbackMap.remove(id);
		}
	}

	/**
	 * Returns null for an unknown id.
	 */
	public static ShareCallback getCallback(String id) {
		synchronized (callbackMap) {
			return callbackMap.containsKey(id) ? callbackMap.get(id) : null;
		}
	}

	/**
	 * 从一个URL中获取文件名
	 * 
	 * @param url
	 * @return
	 */
	private static String getURLFileName(URL url) {
		String urlfilepath = url.getFile();

		// 如果存在目录，取后面的文件名
		if (urlfilepath.indexOf("/") != -1) {
			int pos = urlfilepath.lastIndexOf("/");
			urlfilepath = urlfilepath.substring(pos + 1);

		}
		return urlfilepath;
	}

	/**
	 * 
	 * @param picUrls
	 *            图片网络地址列表
	 * @param filedir
	 *            要保存到sdcard图片目录
	 * @return 下载到sdcard后得图片 文件名列表
	 * @note 尽量不要在主线程中执行
	 */
	private static String[] downloadFile2Sdcard(String[] picUrls, String filedir) {

		// Output is index-aligned with picUrls. A name is stored before the connection opens, so a
		// download that fails later still leaves its name here; only a malformed URL leaves the
		// entry null.
		String[] picSdcardNames = new String[picUrls.length];

		for (int i = 0; i < picUrls.length; i++) {

			FileOutputStream fos = null;
			InputStream instream = null;
			String picUrl = picUrls[i];
			try {
				URL url = new URL(picUrl);
				String fileName = getURLFileName(url);
				picSdcardNames[i] = fileName;
				fos = new FileOutputStream(new File(filedir + "/" + fileName));

				instream = url.openConnection().getInputStream();
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; each chunk is written
				// with its actual length.
				while ((len = instream.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} catch (Exception e) {
				// 下载失败时跳过该图片
			} finally {
				// Both streams are closed in finally so a failed download does not leak
				// descriptors before the next URL is tried.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return picSdcardNames;
	}

	/**
	 * Returns silently on a null title or an empty URL list; otherwise downloads every picture to
	 * external storage before building the intent.
	 */
	public static void shareMultiplePictureToFriend(Activity context, String title, String[] picUrls) {

		if (title == null)
			return;

		if (picUrls == null || picUrls.length == 0) {
			return;
		}
		// Files are written directly under the external storage root, and the same directory
		// prefix is reused below to rebuild each file path.
		String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		String[] pics = downloadFile2Sdcard(picUrls, sdcardDir);

		// context为当前Activity
		Intent intent = new Intent();
		// An explicit component targets one activity of one package; startActivity throws
		// ActivityNotFoundException when that package is not installed.
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");

		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (int i = 0; i < pics.length; i++) {
			String filePath = sdcardDir + pics[i];
			// FileProvider.getUriForFile needs a provider declared with authority packageName +
			// ".fileprovider" whose paths cover the storage root, otherwise it throws
			// IllegalArgumentException.
			imageUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)));
		}

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(intent);

	}

	public static void shareToWeixinTimeLine(Activity context, String title, String[] picUrls) {

		if (title == null)
			return;

		if (picUrls == null || picUrls.length == 0) {
			return;
		}
		String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		String[] pics = downloadFile2Sdcard(picUrls, sdcardDir);

		// context为当前Activity
		Intent intent = new Intent();
		ComponentName timeLineComp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(timeLineComp);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		// The caption travels in the "Kdescription" extra here rather than EXTRA_TEXT as in the
		// other two share methods.
		intent.putExtra("Kdescription", title);

		ArrayList<Parcelable> imageUris = new ArrayList<Parcelable>();
		for (int i = 0; i < pics.length; i++) {
			String filePath = sdcardDir + pics[i];
			imageUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

		// Unlike the other share methods, this one starts for a result, using RESULT_CODE.
		context.startActivityForResult(intent, RESULT_CODE);

	}

	public static void shareMultiplePictureToWeibo(Activity context, String title, String[] picUrls) {

		if (title == null)
			return;

		if (picUrls == null || picUrls.length == 0) {
			return;
		}

		String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		String[] pics = downloadFile2Sdcard(picUrls, sdcardDir);

		// context为当前Activity
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
		intent.setComponent(comp);
		// FLAG_ACTIVITY_SINGLE_TOP reuses the target activity if it is already on top of its task
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");

		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (int i = 0; i < pics.length; i++) {
			String filePath = sdcardDir + pics[i];
			imageUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)));
		}

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.putExtra(Intent.EXTRA_TEXT, title);

		context.startActivity(intent);

	}

	/**
	 * 分享图片到微信
	 * 
	 * @param activity
	 * @param picUrl
	 * @param qrUrl
	 * @param scene
	 */
	public static void shareSinglePictureToWX(final Activity activity, final String app_id, final String picUrl, final String qrUrl, final int scene, final ShareCallback cb) {
		try {
			// Blocking network read. A failed download returns null, which makes
			// mixedPic.getByteCount below throw, so the catch reports the failure.
			Bitmap bitmap = getImageFromNet(picUrl);
			Bitmap mixedPic = bitmap;
			if (qrUrl != null) {
				Bitmap qrImg = getImageFromNet(qrUrl);
				if (qrImg != null) {
					// mixWithQR draws into a new bitmap, so the QR bitmap can be recycled right
					// after.
					mixedPic = mixWithQR(bitmap, qrImg, 0);
				}

				if (qrImg != null && !qrImg.isRecycled()) {
					qrImg.recycle();
				}
			}

			final IWXAPI api = WXAPIFactory.createWXAPI(activity, app_id, true);

			// 初始化一个WXImageObject对象
			WXImageObject img = new WXImageObject(mixedPic);

			// 初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = img;

			// 设置缩略图
			Bitmap thumbImg = mixedPic;
			// Thumbnail budget is 18 * 1024 = 18432 bytes. For a 1000x1000 ARGB_8888 image
			// (4,000,000 bytes) nMultiple is 217, sqrt gives about 14.73, and the thumb becomes
			// 67x67, about 17956 bytes.
			if (mixedPic.getByteCount() > 18 * 1024) {
				int nMultiple = mixedPic.getByteCount() / (18 * 1024);
				double d = Math.sqrt(nMultiple);
				int scale_width = (int) (mixedPic.getWidth() / d);
				int scale_height = (int) (mixedPic.getHeight() / d);
				thumbImg = Bitmap.createScaledBitmap(mixedPic, scale_width, scale_height, true);
			}
			// thumbData holds PNG bytes from bitmapToByte, not raw pixels, so its size can differ
			// from the byte count checked above.
			msg.thumbData = bitmapToByte(thumbImg);

			// 构造一个Req
			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The random transaction string doubles as the callbackMap key, letting the response
			// be matched to cb.
			req.transaction = UUID.randomUUID().toString();
			req.message = msg;
			req.scene = scene;

			// Registered before sendReq is posted, so the callback is already stored when the
			// response arrives.
			registCallback(req.transaction, cb);

			// Only sendReq runs on the UI thread; the downloads above run on whichever thread
			// called this method.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 调用api接口发送数据到微信
					api.sendReq(req);
				}
			});
			// 合成的原始图没用了
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			if (thumbImg != null && !thumbImg.isRecycled()) {
				thumbImg.recycle();
			}
		} catch (Exception e) {
			// 图片取不到等失败也回调，调用方不再等待
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			// Failures are reported as ERR_COMM directly to cb rather than through callbackMap.
			resp.errCode = BaseResp.ErrCode.ERR_COMM;
			cb.onResp(resp);
		}
	}

	/**
	 * Returns null for any non-200 status or any exception; connect times out after 10 s and each
	 * read after 5 s.
	 */
	public static Bitmap getImageFromNet(String urlPath) {
		Bitmap bitmap = null;

		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(urlPath);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.connect();

			if (httpURLConnection.getResponseCode() == 200) {
				InputStream inputStream = httpURLConnection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return bitmap;
	}

	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Worked size for a 800x1200 picture: start 60, raised to 200 by width/4, then 300 by
	 * height/4, capped to 266 by width/3; 1200/3 = 400 does not cap it, the 72 floor does not
	 * apply, and 3/4 gives a 199-pixel square.
	 */
	public static Bitmap mixWithQR(Bitmap pic, Bitmap qrPic, int padding) {
		int qrWidth = 60;

		if (qrWidth < pic.getWidth() / 4) {
			qrWidth = pic.getWidth() / 4;
		}

		if (qrWidth < pic.getHeight() / 4) {
			qrWidth = pic.getHeight() / 4;
		}

		if (qrWidth > pic.getWidth() / 3) {
			qrWidth = pic.getWidth() / 3;
		}

		if (qrWidth > pic.getHeight() / 3) {
			qrWidth = pic.getHeight() / 3;
		}

		if (qrWidth < 72)
			qrWidth = 72;

		// 显示尺寸取计算值的3/4
		qrWidth = qrWidth * 3 / 4;
		int qrHeight = qrWidth;

		int offset = 20;
		// Composes into a fresh bitmap of the same size and config, leaving pic itself unchanged.
		Bitmap mixPic = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), pic.getConfig());
		Canvas canvas = new Canvas(mixPic);
		canvas.drawBitmap(pic, new Matrix(), null);

		// 二维码画在左下角
		int bg_left = 0;
		// Leaves 20 px below the QR square: for the 800x1200 case bg_top is 1200 - 199 - 40 = 961,
		// so the square spans (20, 981) to (219, 1180).
		int bg_top = pic.getHeight() - qrHeight - 20 * 2;

		int left = bg_left + offset;
		int top = bg_top + offset;

		Rect rect = new Rect(left, top, left + qrWidth, top + qrHeight);
		canvas.drawBitmap(qrPic, null, rect, null);

		return mixPic;
	}

	/**
	 * 将Bitmap 图片保存到本地路径
	 * 
	 * @param photoFile
	 * @param bitmap
	 */
	public static void saveBitmap(File photoFile, Bitmap bitmap) {
		// Any existing file is deleted first; write errors are swallowed, so a failed save gives
		// no signal to the caller.
		if (photoFile.exists()) {
			photoFile.delete();
		}

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(photoFile);// 创建一个新的文件
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream); // 把位图输出到指定的文件中
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * When a QR image is fetched, the returned bitmap is a new composite and the source is
	 * recycled; without one the source bitmap itself is cached and returned.
	 */
	public static Bitmap getBitmapByQR(String imgUrl, String qrUrl) {
		Bitmap bitmap = getImageFromNet(imgUrl);
		Bitmap mixedPic = bitmap;
		if (qrUrl != null) {
			Bitmap qrImg = getImageFromNet(qrUrl);
			if (qrImg != null) {
				mixedPic = mixWithQR(bitmap, qrImg, 0);
			}
			if (qrImg != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (qrImg != null && !qrImg.isRecycled()) {
				qrImg.recycle();
			}
		}
		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(mixedPic);
		imageCache.put(imgUrl + qrUrl, softReference);
		return mixedPic;
	}

	/**
	 * Builds a new composite only when the key has never been cached; a cached soft reference
	 * already cleared by the garbage collector yields null here.
	 */
	public static Bitmap getBitmapByCache(String imgUrl, String qrUrl) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBitmap = imageCache.get(imgUrl + qrUrl);
		if (softBitmap == null) {
			bitmap = getBitmapByQR(imgUrl, qrUrl);
		} else {
			bitmap = softBitmap.get();
		}
		return bitmap;
	}

	/**
	 * Receives the WXAPI response, or a synthesised ERR_COMM response when preparing the share
	 * fails.
	 */
	public interface ShareCallback {
		public void onResp(BaseResp resp);
	}
}
