/*
 * Lets the user set a new nickname. It shows the current nickname when one exists, rejects empty
 * or unchanged input, and sends the trimmed text through UserinfoUpdataUtil. The screen closes
 * only in the success callback.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.UserinfoUpdataUtil;

public class UserChangeNicknameActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llNickname;
    private TextView tvNickname;
    private EditText etNickname;
    private Button btnAffirm;
    private UserinfoUpdataUtil updataUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改昵称");
        setBaseContentLayout(R.layout.activity_user_change_nickname);
        loadFrame();
    }

    @Override
    public void init() {
        llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        btnAffirm = (Button) findViewById(R.id.btn_affirm);
        // The visibility of llNickname later tells onClick whether there is a current nickname to
        // compare against.
        if (NmgJJApplication.getUserInfo() != null && !TextUtils.isEmpty(NmgJJApplication.getUserInfo().getNickname())) {
            llNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(NmgJJApplication.getUserInfo().getNickname());
        } else {
            llNickname.setVisibility(View.GONE);
        }

        updataUtil = new UserinfoUpdataUtil(this);
        updataUtil.setOnUpdataCallback(new UserinfoUpdataUtil.UpdataCallback() {
            @Override
            public void onUpdataSuccess() {
                finish();
            }

            @Override
            public void onUpdataFail() {

            }
        });

    }

    @Override
    public void setListener() {
        btnAffirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnAffirm)) {
            if (etNickname.getText().toString().trim().isEmpty()) {
                etNickname.requestFocus();
                etNickname.setError("请输入昵称！");
                return;
            }

            // Both sides are trimmed, so "Tom " against a current "Tom" counts as unchanged: the
            // field is cleared and nothing is sent.
            if (llNickname.getVisibility() == View.VISIBLE && etNickname.getText().toString().trim().equals(tvNickname.getText().toString().trim())) {
                etNickname.requestFocus();
                etNickname.setError("请输入一个新的昵称！");
                etNickname.setText("");
                return;
            }

            // A success callback closes the screen. onUpdataFail is empty, so after a failure the
            // screen stays open with the input kept.
            updataUtil.updata(NmgJJApplication.getUserInfo().getId(), UserinfoUpdataUtil.KEY_NICKNAME, etNickname.getText().toString().trim());

        }
    }
}
