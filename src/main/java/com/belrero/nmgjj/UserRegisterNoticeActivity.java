/*
 * Registration notice screen whose Next button opens UserRegisterStep1Activity. The static
 * register_success flag is cleared when this screen is created and checked on each resume; once
 * another screen sets it, returning here closes this screen, so the registration screens unwind
 * back to their caller.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrero.nmgjj.common.BaseActivity;

/**
 * 用户注册声明
 */
public class UserRegisterNoticeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the flag is shared with other screens and lasts for the whole process;
     * UserRegisterStep1Activity reads it too.
     */
    public static boolean register_success=false;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户注册");
        setBaseContentLayout(R.layout.activity_user_register_notice);
        loadFrame();
        // Cleared on every fresh notice screen so an earlier successful registration does not
        // close a new flow at once.
        register_success=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (register_success){
            finish();
        }
    }

    @Override
    public void init() {
        btnNext = (Button) findViewById(R.id.btn_next);

    }

    @Override
    public void setListener() {
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnNext)){
            openActivity(UserRegisterStep1Activity.class);
        }
    }
}
