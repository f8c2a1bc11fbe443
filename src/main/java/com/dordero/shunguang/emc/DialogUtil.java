/*
 * Builds the app's standard dialogs. The loading dialog is configurable and returned unshown. The
 * two-button message dialog is shown at once. The version-update dialog hands the download address
 * to whatever app handles it.
 */
package com.dordero.shunguang.emc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DialogUtil {

    /**
     * 加载框，由调用者show/dismiss
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable, boolean cancelOnTouchOutside, int theme) {
        ProgressDialog dialog = new ProgressDialog(context, theme);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /**
     * 提示框，确定按钮没有监听时打开本应用的设置页
     */
    public static void createMsgDialog(final Activity activity, String msg, String positive, DialogInterface.OnClickListener positiveListener,
                                       String negative, DialogInterface.OnClickListener negativeListener) {
        if (positiveListener == null) {
            // The default listener opens the system details settings page for this app, using a
            // package: URI built from the activity's package name.
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())));
                }
            };
        }
        // A null negative listener still shows the button; tapping it just closes the dialog.
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).show();
    }

    /**
     * 版本更新框，mustUpdate为1时强制更新，不能取消；立即更新交给系统下载downloadUrl
     */
    public static void createMsgDialog(final Activity activity, int mustUpdate, String newVersion, String versionContent, final String downloadUrl) {
        // With mustUpdate 1 the back key cannot close the dialog and no negative button is added,
        // so only the update button remains; any other value allows both.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 " + newVersion).setMessage(versionContent)
                .setCancelable(mustUpdate != 1)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with the download address lets a browser or another handler
                        // fetch it; with no handler this throws ActivityNotFoundException.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                });
        if (mustUpdate != 1) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
