/*
 * Returns RESULT_OK with the caller's "type" extra copied unchanged and finishes at once, without
 * setting any content.
 */
package com.belrero.nmgjj;

import android.content.Intent;
import android.os.Bundle;

import com.belrero.nmgjj.common.BaseActivity;

/**
 * 登录成功后的过渡页：把登录类型交回登录页
 */
public class UserLoginBufferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("type", getIntent().getStringExtra("type")));
        finish();
    }
}
