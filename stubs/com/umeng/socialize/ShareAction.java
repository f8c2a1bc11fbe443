// Stand-in for Umeng social 6.x ShareAction: open() shows the board as a plain list; share() answers on the main
// thread with success, or with the failure handed in by UMShareAPI.setShareError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        for (SHARE_MEDIA m : list) board.add(new SnsPlatform(m.name(), m.name(), m));
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        board.add(new SnsPlatform(showWord, keyword, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener l) {
        boardListener = l;
        return this;
    }

    /**
     * The config is ignored here: this stub shows a plain list dialog of the labels, whereas Umeng
     * draws its own share panel styled by the config.
     */
    public void open(ShareBoardConfig config) {
        String[] labels = new String[board.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = board.get(i).mShowWord;
        new AlertDialog.Builder(activity)
                .setItems(labels, (d, i) -> boardListener.onclick(board.get(i), board.get(i).mPlatform)).show();
    }

    public ShareAction setPlatform(SHARE_MEDIA p) {
        platform = p;
        return this;
    }

    public ShareAction setCallback(UMShareListener l) {
        listener = l;
        return this;
    }

    /**
     * The text and media handed in are dropped, so nothing is sent, whereas Umeng's ShareAction
     * shares them to the platform.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public void share() {
        Throwable error = UMShareAPI.shareError;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (error == null) listener.onResult(platform);
            else listener.onError(platform, error);
        });
    }
}
