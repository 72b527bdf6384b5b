/*
 * Collects a number for the registration model, checks that it is not empty and is exactly 18
 * characters after trimming, stores it with setJszh and opens UserRegisterStep4Activity. Like the
 * other steps, it finishes itself on resume once UserRegisterNoticeActivity.register_success has
 * been set.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.util.DataTransferUtil;

public class UserRegisterStep3ByCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText etJszh;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_step3_by_jsz);
        loadFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(UserRegisterNoticeActivity.register_success){
            finish();
        }
    }

    @Override
    public void init() {
        etJszh = (EditText) findViewById(R.id.et_idcard);
        btnNext = (Button) findViewById(R.id.btn_next);
        DataTransferUtil.edittextUpperCase(etJszh);
    }

    @Override
    public void setListener() {
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(btnNext)){
            // The checks run in order, empty first and then length. Each failure focuses the
            // field, shows the error on it and returns without storing anything. For example, "
            // 12345 " trims to 5 characters and fails the length check.
            if(etJszh.getText().toString().trim().isEmpty()){
                etJszh.requestFocus();
                etJszh.setError("请输入驾驶证号！");
                return;
            }
            if(etJszh.getText().toString().trim().length()!=18){
                etJszh.requestFocus();
                etJszh.setError("请输入正确的18位驾驶证号！");
                return;
            }
            // The trimmed text is stored, so surrounding spaces never reach the model.
            Constants.registerSubmitMDL.setJszh(etJszh.getText().toString().trim());
            openActivity(UserRegisterStep4Activity.class);
        }
    }
}
