package com.belrero.nmgjj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrero.nmgjj.R;

/**
 * The notice a driver whose licence already has 9 points or more must agree to before a
 * violation is handled. It shows itself when created; "agree" closes it and calls
 * WeifaNoticeClickListener.agree(), "cancel" (or back) only closes it.
 */
public class WeifaNoticeDialog extends Dialog {

    public static interface WeifaNoticeClickListener {
        void agree();
    }

    /**
     * number and score go into the text as given. listener is called without a null check, so it
     * must not be null.
     */
    public WeifaNoticeDialog(Context context, String number, String score, final WeifaNoticeClickListener listener) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.dialog_weifa_notice);
        ((TextView) findViewById(R.id.widget_tv_notice_content)).setText("您的驾驶证（" + number + "）在本记分周期内已累积记分"
                + score + "分。累积记分达到12分的，将被扣留机动车驾驶证，并须参加道路交通安全法律、法规和相关知识的学习和考试。\n"
                + "请确认已知晓以上内容后继续办理。");
        findViewById(R.id.widget_btn_notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.widget_btn_notice_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when agree() runs, so the listener can open
                // another screen or dialog.
                dismiss();
                listener.agree();
            }
        });
        // Creating the dialog is enough to display it.
        show();
    }
}
