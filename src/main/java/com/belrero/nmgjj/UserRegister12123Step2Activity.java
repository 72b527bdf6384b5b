/*
 * Second step of the 12123 registration flow: it shows where the verification code was sent,
 * adding the number from the "phone" intent extra when present, and on Next checks that the
 * trimmed code is non-empty and exactly six characters long.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;

public class UserRegister12123Step2Activity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    private EditText etVercode;
    private Button btnVercode;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_12123_step2);
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        tvMessage = (TextView) findViewById(R.id.tv_message);
        etVercode = (EditText) findViewById(R.id.et_vercode);
        btnVercode = (Button) findViewById(R.id.btn_vercode);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Without a "phone" extra, the message ends without a number.
        tvMessage.setText(getIntent().getStringExtra("phone") != null ? "验证码已发送到您12123账户绑定的手机号" + getIntent().getStringExtra("phone") : "验证码已发送到您12123账户绑定的手机号");
    }

    @Override
    public void setListener() {
        super.setListener();
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnNext)) {
            // The empty check runs first so a blank field gets its own message; a five-character
            // entry such as "12345" then fails the length check with the incomplete-code error.
            if (etVercode.getText().toString().trim().equals("")) {
                etVercode.requestFocus();
                etVercode.setError("请输入验证码！");
                return;
            }
            if (etVercode.getText().toString().trim().length() != 6) {
                etVercode.requestFocus();
                etVercode.setError("请输入完整的验证码！");
                return;
            }
        }
    }
}
