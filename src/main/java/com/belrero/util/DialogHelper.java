/*
 * Shows and closes the app's dialogs and toasts. One progress dialog and one confirm dialog are
 * tracked, each in its own static field. Each show method first closes the dialog it replaces, so
 * the close methods need no argument. Both dialogs inflate a layout into a non-cancelable Dialog
 * with the MyDialog1 style. Back therefore does not close them, and the caller must call the
 * matching close method.
 */
package com.belrero.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.nmgjj.R;

/**
 * 对话框：一个进度框、一个确认框，关闭方法无需参数
 */
public class DialogHelper {

    /**
     * Holds the dialog from show until close; as a static field it keeps that dialog, and so the
     * context it was built with, until it is closed.
     */
    private static Dialog progressDialog;
    private static Dialog comfrimDialog;

    public static void showIOSProgressDialog(String msg, Context context) {
        // Closes any earlier progress dialog first; otherwise the field would be overwritten and
        // the earlier dialog could no longer be closed.
        closeIOSProgressDialog();
        View v = LayoutInflater.from(context).inflate(R.layout.base_progress_dialog, null);
        TextView tvMsg = (TextView) v.findViewById(R.id.base_tv_progress_msg);
        tvMsg.setText(msg);
        // A null or empty message hides the text row, leaving the rest of the layout.
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        progressDialog = new Dialog(context, R.style.MyDialog1);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(v);
        progressDialog.show();
    }

    public static void closeIOSProgressDialog() {
        dismiss(progressDialog);
        progressDialog = null;
    }

    public static void showTost(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示一条消息，不阻塞(调用方随即 finish)
     */
    public static void showDialog(Context context, String msg) {
        // Uses the application context, so the toast still shows after the calling activity
        // finishes.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showComfrimDialog(Context context, String title, String msg,
                                         View.OnClickListener confirm, View.OnClickListener cancel) {
        // Puts the listeners in left/right order: cancel goes to the left 取消 button and confirm to
        // the right 确定 button.
        showComfrimDialog(context, title, msg, "取消", "确定", cancel, confirm);
    }

    /**
     * 两个按钮，监听器与按钮文字顺序一致(左、右)；对话框不自行关闭
     */
    public static void showComfrimDialog(Context context, String title, String msg, String leftText, String rightText,
                                         View.OnClickListener left, View.OnClickListener right) {
        // Closes the earlier confirm dialog for the same reason as the progress dialog: only one
        // reference is kept.
        closeComfrimDialog();
        comfrimDialog = showTwoButtonDialog(context, title, msg, leftText, rightText, left, right);
    }

    public static void closeComfrimDialog() {
        dismiss(comfrimDialog);
        comfrimDialog = null;
    }

    static Dialog showTwoButtonDialog(Context context, String title, String msg, String leftText, String rightText,
                                      View.OnClickListener left, View.OnClickListener right) {
        View v = LayoutInflater.from(context).inflate(R.layout.base_confirm_dialog, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.base_tv_dialog_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) v.findViewById(R.id.base_tv_dialog_msg)).setText(msg);
        Button btnLeft = (Button) v.findViewById(R.id.base_btn_dialog_left);
        Button btnRight = (Button) v.findViewById(R.id.base_btn_dialog_right);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        btnLeft.setOnClickListener(left);
        btnRight.setOnClickListener(right);
        Dialog dialog = new Dialog(context, R.style.MyDialog1);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
        return dialog;
    }

    /**
     * Skips null dialogs and dialogs already hidden, so a close method can be called at any time,
     * even twice.
     */
    static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the activity is already gone
            }
        }
    }
}
