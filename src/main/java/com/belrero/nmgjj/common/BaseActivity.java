/*
 * Gives each screen a title bar above a content area. onCreate installs the frame and finds its
 * views. A subclass then inflates its own layout into the content area with setBaseContentLayout
 * and calls loadFrame, which runs the init and setListener hooks in that order. The title text
 * follows setTitle through onTitleChanged. The left button calls Back, which finishes by default,
 * and the right button forwards to onRightClick; subclasses can override both.
 */
package com.belrero.nmgjj.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.nmgjj.R;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

/**
 * 带标题栏的 Activity 基类：左侧返回键、标题、可选的右侧按钮，内容放在标题栏下方。
 */
public class BaseActivity extends FragmentActivity {

    private View titleBar;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvTitle;
    private ViewGroup content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_title_activity);
        titleBar = findViewById(R.id.base_title_bar);
        btnLeft = (Button) findViewById(R.id.base_btn_left);
        btnRight = (Button) findViewById(R.id.base_btn_right);
        tvTitle = (TextView) findViewById(R.id.base_tv_title);
        content = (ViewGroup) findViewById(R.id.base_content);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick(v);
            }
        });
    }

    /**
     * Clearing first means a second call replaces the content instead of stacking it; attachToRoot
     * true adds the inflated views straight into the content area.
     */
    public void setBaseContentLayout(int layoutResID) {
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public void setBaseContentLayoutWithoutTitle(int layoutResID) {
        // GONE frees the title bar's space so the content can fill it.
        titleBar.setVisibility(View.GONE);
        setBaseContentLayout(layoutResID);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Skips the update when the title view has not been looked up yet.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void loadFrame() {
        // init must come first because the listeners attach to the views it finds.
        init();
        setListener();
    }

    public void init() {
    }

    public void setListener() {
    }

    public void HideLeftBtn() {
        // INVISIBLE hides the button but keeps its space in the layout.
        btnLeft.setVisibility(View.INVISIBLE);
    }

    public void setRightBtn(String text) {
        btnRight.setText(text);
        btnRight.setVisibility(View.VISIBLE);
    }

    /**
     * 右键带背景；flag 调用方传 false，无其他作用
     */
    public void setRightBtn(String text, int backgroundResId, boolean flag) {
        setRightBtn(text);
        btnRight.setBackgroundResource(backgroundResId);
    }

    public Button getLeftButton() {
        return btnLeft;
    }

    public Button getRightButton() {
        return btnRight;
    }

    protected void onRightClick(View v) {
    }

    public void Back() {
        finish();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        ActivityUtil.openActivity(this, cls, bundle);
    }

    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back through onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode);
        ActivityUtil.pendingTransition_start(this);
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showIOSProgressDialog(String msg) {
        DialogHelper.showIOSProgressDialog(msg, this);
    }

    public void closeIOSProgressDialog() {
        DialogHelper.closeIOSProgressDialog();
    }

    /**
     * 密码规则：6-10位字母数字组合
     */
    public boolean isLetterDigit(String str) {
        // abc123 passes. abcdef fails for lacking a digit, an 11-character value fails on length,
        // and null returns false.
        return str != null && str.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,10}$");
    }
}
