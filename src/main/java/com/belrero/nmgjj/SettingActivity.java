/*
 * Settings screen whose cache row shows the app cache size from SystemUtil.ComputeAppCache and,
 * when tapped, clears the cache and shows the size again. The about row opens AboutActivity, and
 * all three rows share the activity's onClick.
 */
package com.belrero.nmgjj;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.util.SystemUtil;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llCache;// 清理缓存
    private LinearLayout llUpdata;// 版本
    private LinearLayout llAbout;// 关于
    private TextView tvCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");
        setBaseContentLayout(R.layout.activity_setting);
        loadFrame();
    }

    @Override
    public void init() {
        super.init();
        llCache = (LinearLayout) findViewById(R.id.ll_cache);
        llUpdata = (LinearLayout) findViewById(R.id.ll_updata);
        llAbout = (LinearLayout) findViewById(R.id.ll_about);
        
        tvCache = (TextView) findViewById(R.id.tv_cache);
     // 应用的缓存
        String cache=SystemUtil.ComputeAppCache(SettingActivity.this);
        tvCache.setText(cache);
        llCache.setOnClickListener(this);
        llUpdata.setOnClickListener(this);
        llAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three rows, so the clicked row is found by comparing against the
        // stored views.
        if(v.equals(llCache)){
        	// Clears the cache for the package name "com.belrero.nmgjj" and then shows the
        	// recalculated size.
        	SystemUtil.clearAppCache(SettingActivity.this,"com.belrero.nmgjj");
        	showShortToast("清理缓存成功！");
        	String cache=SystemUtil.ComputeAppCache(SettingActivity.this);
            tvCache.setText(cache);
        }else if(v.equals(llUpdata)){
        	
        }else if(v.equals(llAbout)){
        	openActivity(AboutActivity.class);
        }
    }
}
