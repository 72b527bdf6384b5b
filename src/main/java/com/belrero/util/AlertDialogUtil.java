/*
 * Keeps at most one two-button dialog from this class open, through a shared static field.
 */
package com.belrero.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 两个按钮的提示框；按钮不自行关闭，由监听器调用 closeAlertDialog
 */
public class AlertDialogUtil {

    private static Dialog alertDialog;

    public static void showAlertDialog(Context context, String title, String msg,
                                       View.OnClickListener ok, View.OnClickListener cancel) {
        // Any dialog left open by an earlier call is closed first, so the field never loses track
        // of one.
        closeAlertDialog();
        // The order here is cancel's text and listener before ok's.
        alertDialog = DialogHelper.showTwoButtonDialog(context, title, msg, "取消", "确定", cancel, ok);
    }

    public static void closeAlertDialog() {
        DialogHelper.dismiss(alertDialog);
        alertDialog = null;
    }
}
