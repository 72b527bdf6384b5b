/*
 * Login screen that hosts two login fragments in a ViewPager and switches between them only
 * through taps on the two tab labels, since swiping is blocked. An optional "className" extra
 * names the screen to open after login and is resolved with Class.forName in onCreate. When a
 * result with request code 1 and RESULT_OK arrives, the user's id is registered for XG push, a
 * success toast shows, the target screen opens if one was resolved, and this screen finishes.
 */
package com.belrero.nmgjj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.belrero.nmgjj.adapter.BaseFragmentPagerAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.fragment.UserLoginBy12123Fragment;
import com.belrero.nmgjj.fragment.UserLoginFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserLoginActivity.class.getSimpleName();
    private TextView tvNormal;

    private TextView tv12123;

    private View vNormal;

    private View v12123;

    private ViewPager vpLoginPager;

    private BaseFragmentPagerAdapter adapter;

    /**
     * Page order fixes the tab mapping: index 0 is the normal login fragment and index 1 the 12123
     * one. onClick and onPageSelected both rely on these positions.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 登录之后要跳转的类名
     */
    private Class<?> targetClass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户登录");
        setBaseContentLayout(R.layout.activity_user_login);

        // The extra must be a fully qualified name such as com.belrero.nmgjj.UserAddressActivity.
        // An unknown name is logged and leaves targetClass null, so a successful login then only
        // closes this screen.
        String className = getIntent().getStringExtra("className");
        if(className!=null){
            try {
                targetClass = Class.forName(className);
                System.out.println(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "传入目标类名有误！ error_class_name:"+className);
                targetClass = null;
            }
        }
        loadFrame();
    }

    @Override
    public void init() {
        tvNormal = (TextView)findViewById(R.id.tv_normal);
        tv12123 = (TextView)findViewById(R.id.tv_12123);
        vNormal = findViewById(R.id.v_normal);
        v12123 = findViewById(R.id.v_12123);
        vpLoginPager = (ViewPager)findViewById(R.id.vp_login);

        UserLoginFragment normalLoginFragment = new UserLoginFragment();
        fragments.add(normalLoginFragment);

        UserLoginBy12123Fragment by12123LoginFragment = new UserLoginBy12123Fragment();
        fragments.add(by12123LoginFragment);

        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        /*让viewpager侧滑不起作用*/
        vpLoginPager.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so the pager never moves by swipe and pages
            // change only through setCurrentItem.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        vpLoginPager.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        tvNormal.setOnClickListener(this);
        tv12123.setOnClickListener(this);
        // onPageSelected keeps the label colours and underline views in step with the visible
        // page, including page changes made by the label taps.
        vpLoginPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        setNormalCheck();
                        break;
                    case 1:
                        set12123Check();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.equals(tvNormal)){
            vpLoginPager.setCurrentItem(0);
        }else if(v.equals(tv12123)){
            vpLoginPager.setCurrentItem(1);
        }
    }

    /**
     * Gives the normal tab the title colour and shows its underline; set12123Check is the mirror
     * image.
     */
    private void setNormalCheck(){
        tvNormal.setTextColor(getResources().getColor(R.color.title_bg));
        tv12123.setTextColor(getResources().getColor(R.color.textblack));
        vNormal.setVisibility(View.VISIBLE);
        v12123.setVisibility(View.INVISIBLE);
    }

    private void set12123Check(){
        tvNormal.setTextColor(getResources().getColor(R.color.textblack));
        tv12123.setTextColor(getResources().getColor(R.color.title_bg));
        vNormal.setVisibility(View.INVISIBLE);
        v12123.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Request code 1 with RESULT_OK marks a finished login. The profile must already be stored
        // in NmgJJApplication, because its id is read next to register for push.
        super.onActivityResult(requestCode, resultCode, intent);

        // 登录完成后
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 用户登录
            if(intent.getStringExtra("type")!=null){
                intent.getStringExtra("type").equals("normal");
            }
           initXG(NmgJJApplication.getUserInfo().getId());
            DialogHelper.showTost(this, "登录成功");
            if(targetClass!=null)
                ActivityUtil.openActivity(this, targetClass);
            finish();
        }
    }

    /**
     * Registers the device with XG push, using the user id as the account so pushes can target
     * this user, and with debug logging following Constants.isDebug. Both callbacks only log, so a
     * failed registration does not undo the login.
     */
    private void initXG(String userId){
        XGPushConfig.enableDebug(this, Constants.isDebug);
        XGPushManager.registerPush(this, userId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("UserLoginActivity", "+++ register push sucess. token:" + data);
                Context context = UserLoginActivity.this;
                CacheManager.getRegisterInfo(context);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("UserLoginActivity", "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:" + msg);
            }
        });
    }
}
