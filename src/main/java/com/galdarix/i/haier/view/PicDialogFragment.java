/*
 * Dialog fragment that lists two photo sources and passes the tapped one to a listener set
 * beforehand.
 */
package com.galdarix.i.haier.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

// 上传照片选择框：1 拍照，2 相册
public class PicDialogFragment extends DialogFragment {
    /**
     * Stays null until setMyClickListener is called; until then a tap only closes the dialog.
     */
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void onItemClick(int which);
    }

    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (myClickListener != null) {
                            // Shifts the zero-based row to 1 or 2: tapping the first row "拍照"
                            // sends 1 and the second sends 2.
                            myClickListener.onItemClick(which + 1);
                        }
                    }
                }).create();
    }
}
