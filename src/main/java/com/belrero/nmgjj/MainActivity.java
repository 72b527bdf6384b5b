/*
 * Hosts the app's home screen, which has four fragments in a non-swipeable pager. Four bottom tab
 * layouts switch between the pages, and each tab's icon and text colour follow the selected page.
 * On creation the activity copies the bundled database if it is absent and then loads the frame.
 * The view setup asks for fine location permission, and the process exits if that permission is
 * refused. On every resume with no logged-in user but saved login data, a background task logs in,
 * stores the returned user in the application and registers that user's id for push messages. Two
 * back presses within two seconds end the process.
 */
package com.belrero.nmgjj;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.belrero.nmgjj.adapter.BaseFragmentPagerAdapter;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.fragment.FaxianFragment;
import com.belrero.nmgjj.fragment.LukuangFragment;
import com.belrero.nmgjj.fragment.MainFragment;
import com.belrero.nmgjj.fragment.UserCenterFragment;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.FileUtil;
import com.belrero.nmgjj.util.app.ActivityCompat;
import com.belrero.nmgjj.util.app.ContextCompat;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.widget.NoScrollViewPager;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab containers, icons and labels, one of each per page. The set...Check methods switch the
     * selected tab's icon image and text colour.
     */
    private LinearLayout llFaxian, llZhuye, llLukuang, llWode;
    private ImageView ivFaxian, ivZhuye, ivLukuang, ivWode;
    private TextView tvFaxian, tvZhuye, tvLukuang, tvWode;
    /**
     * Holds the four fragments. The tab handlers and the page listener both address pages by index
     * 0 to 3, in the order initViewPager adds the fragments.
     */
    private NoScrollViewPager vpMain;
    private List<Fragment> list;
    private BaseFragmentPagerAdapter adapter;
    //双击返回
    private long exitTime = 0;
    /**
     * The login task started last, kept so that a running one can be cancelled before a new login
     * begins.
     */
    private Login loginTask;

    //权限
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the location permission request. onRequestPermissionsResult acts only on
     * results that carry this code.
     */
    private int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayoutWithoutTitle(R.layout.activity_main);
        //去除左键
        HideLeftBtn();
        // The database check runs before loadFrame, so the database file is in place before the
        // frame is loaded.
        if (!FileUtil.databaseExists(this)) {
            FileUtil.copydatabase(this);
        }
        loadFrame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first. Coming back to the screen therefore
        // retries the login as long as the application holds no logged-in user and saved login
        // data exists. The saved data is passed on as the login parameters.
        if (!NmgJJApplication.isLogin() && AuthLoginUtil.getInstance(this).getUserinfo() != null) {
            login(AuthLoginUtil.getInstance(this).getUserinfo());
        }
    }

    /**
     * Starts a login with the given values, which Login reads as its first three parameters. A
     * task still running is first cancelled with interruption, so only the newest attempt reaches
     * onPostExecute. A task that is still pending is not cancelled.
     */
    private void login(String... params) {
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
        }
        loginTask = new Login();
        loginTask.execute(params);
    }

    class Login extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Needs at least three parameters, or the array access throws. The web service call
            // blocks, which is why it runs in the background.
            ManagementBusinessWS bws = new ManagementBusinessWS(MainActivity.this);
            return bws.memberLogin(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The progress dialog is closed before the result is checked, whether the login
            // succeeded or not.
            DialogHelper.closeIOSProgressDialog();
            // canDispose decides whether the response is usable. When it is not, nothing below
            // runs and the stored user is left as it was.
            if (JsonUtil.canDispose(result, MainActivity.this)) {
                UserInfoMDL userInfo = JsonUtil.fromJson(result, new TypeToken<UserInfoMDL>() {
                }.getType());
                if (userInfo != null) {
                    // When the test-data flags are set, a sample vehicle and a sample licence are
                    // added to the parsed user before it is stored. The vehicle is appended to the
                    // parsed car list, so that list must exist.
                    if (Constants.needCarTestData){
                        UserInfoMDL.CarInfoResult carInfoResult=userInfo.new CarInfoResult();
                        carInfoResult.setEngineNum("0135");
                        carInfoResult.setLicensePlate("蒙HV0905");
                        carInfoResult.setLicensePlateType("小型汽车");
                        carInfoResult.setLicensePlateTypeCode("02");
                        userInfo.getCarInfoResultList().add(carInfoResult);
                    }
                    if (Constants.needDrivingLicenceData) {
                        UserInfoMDL.DrivingLicenceInfoResult drivingLicenceInfoResult = userInfo.new DrivingLicenceInfoResult();
                        drivingLicenceInfoResult.setJszh("150000199001010000");
                        drivingLicenceInfoResult.setDabh("34345345345345");
                        drivingLicenceInfoResult.setLjjf("3");
                        drivingLicenceInfoResult.setYxqz("2020-12-12");
                        drivingLicenceInfoResult.setZjcx("A1");
                        drivingLicenceInfoResult.setFetched(true);
                        userInfo.setDrivingLicenceInfoResult(drivingLicenceInfoResult);
                    }
                    // The user is stored before initXG, because the push registration reads the id
                    // back from the application.
                    NmgJJApplication.setUserInfo(userInfo);
                    showShortToast("登录成功！");
                    initXG(NmgJJApplication.getUserInfo().getId());
                } else {
                    DialogHelper.showTost(MainActivity.this, "登录失败");
                    NmgJJApplication.setUserInfo(userInfo);
                }
            }
        }
    }

    /**
     * 信鸽推送
     */
    private void initXG(String id) {
        // Registers the device for push messages under the given user id, with debug output
        // following Constants.isDebug. Both outcomes are only logged, so a failed registration
        // does not undo the login.
        XGPushConfig.enableDebug(this, Constants.isDebug);
        XGPushManager.registerPush(this, id, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("UserLoginActivity", "+++ register push sucess. token:" + data);
                CacheManager.getRegisterInfo(MainActivity.this);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("UserLoginActivity", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
            }
        });
    }

    @Override
    public void init() {
        // The tab views are bound before initViewPager, whose page listener writes to them. The
        // permission request and the data fetch also start from here.
        llFaxian = (LinearLayout) findViewById(R.id.ll_faxian);
        llZhuye = (LinearLayout) findViewById(R.id.ll_zhuye);
        llLukuang = (LinearLayout) findViewById(R.id.ll_lukuang);
        llWode = (LinearLayout) findViewById(R.id.ll_wode);
        ivFaxian = (ImageView) findViewById(R.id.iv_faxian);
        ivZhuye = (ImageView) findViewById(R.id.iv_zhuye);
        ivLukuang = (ImageView) findViewById(R.id.iv_lukuang);
        ivWode = (ImageView) findViewById(R.id.iv_wode);
        tvFaxian = (TextView) findViewById(R.id.tv_faxian);
        tvZhuye = (TextView) findViewById(R.id.tv_zhuye);
        tvLukuang = (TextView) findViewById(R.id.tv_lukuang);
        tvWode = (TextView) findViewById(R.id.tv_wode);
        // The location permission request goes out during this call. The answer arrives later in
        // onRequestPermissionsResult.
        addSelfPermissio();
        initViewPager();
        FetchTypeUtil.getInstance(this).fetchAllData();
    }

    /**
     * The request is made whenever permission is missing; once a rationale is expected, the
     * reason is shown first.
     */
    public void addSelfPermissio() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// 检查是否有定位权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                showShortToast("应用没有定位权限，请授权！");
            }
            // 弹出对话框，提示用户授权
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void setListener() {
        llFaxian.setOnClickListener(this);
        llZhuye.setOnClickListener(this);
        llLukuang.setOnClickListener(this);
        llWode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tab-to-page mapping follows the fragment order in initViewPager: llLukuang goes to
        // 0, llZhuye to 1, llFaxian to 2 and llWode to 3. The tab highlight then changes through
        // onPageSelected, not here.
        if (v.equals(llFaxian)) {
            vpMain.setCurrentItem(2);
        } else if (v.equals(llZhuye)) {
            vpMain.setCurrentItem(1);
        } else if (v.equals(llLukuang)) {
            vpMain.setCurrentItem(0);
        } else if (v.equals(llWode)) {
            vpMain.setCurrentItem(3);
        }
    }

    private void initViewPager() {
        vpMain = (NoScrollViewPager) findViewById(R.id.vp_main);
        // The order of the adds fixes each fragment's page index, and onClick and onPageSelected
        // both rely on it. Reordering here means changing both of them.
        list = new ArrayList<>();
        LukuangFragment lukuangFragment = new LukuangFragment();
        list.add(lukuangFragment);
        MainFragment mainFragment = new MainFragment();
        list.add(mainFragment);
        FaxianFragment faxianFragment = new FaxianFragment();
        list.add(faxianFragment);
        UserCenterFragment userCenterFragment = new UserCenterFragment();
        list.add(userCenterFragment);
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), list);
        vpMain.setAdapter(adapter);
        // Page 1 is selected before the listener is attached, so this call does not reach
        // onPageSelected. The highlight of the starting tab has to come from the layout.
        vpMain.setCurrentItem(1);
        vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cases are listed out of order, but each index maps to the tab of the same
                // fragment: 0 to lukuang, 1 to zhuye, 2 to faxian and 3 to wode.
                switch (position) {
                    case 0:
                        setLukuangCheck();
                        break;
                    case 2:
                        setFaxianCheck();
                        break;
                    case 1:
                        setZhuyeCheck();
                        break;
                    case 3:
                        setWodeCheck();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each set...Check method highlights one tab. That tab's icon gets its f2 drawable and its
     * label the blue colour, while the other three get f1 and black.
     */
    private void setFaxianCheck() {
        ivFaxian.setImageResource(R.drawable.icon_main_faxian_f2);
        ivZhuye.setImageResource(R.drawable.icon_main_zhuye_f1);
        ivLukuang.setImageResource(R.drawable.icon_main_lukuang_f1);
        ivWode.setImageResource(R.drawable.icon_main_wode_f1);

        tvFaxian.setTextColor(getResources().getColor(R.color.main_btn_blue));
        tvZhuye.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvLukuang.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvWode.setTextColor(getResources().getColor(R.color.main_btn_black));
    }

    private void setZhuyeCheck() {
        ivFaxian.setImageResource(R.drawable.icon_main_faxian_f1);
        ivZhuye.setImageResource(R.drawable.icon_main_zhuye_f2);
        ivLukuang.setImageResource(R.drawable.icon_main_lukuang_f1);
        ivWode.setImageResource(R.drawable.icon_main_wode_f1);

        tvFaxian.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvZhuye.setTextColor(getResources().getColor(R.color.main_btn_blue));
        tvLukuang.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvWode.setTextColor(getResources().getColor(R.color.main_btn_black));
    }

    private void setLukuangCheck() {
        ivFaxian.setImageResource(R.drawable.icon_main_faxian_f1);
        ivZhuye.setImageResource(R.drawable.icon_main_zhuye_f1);
        ivLukuang.setImageResource(R.drawable.icon_main_lukuang_f2);
        ivWode.setImageResource(R.drawable.icon_main_wode_f1);

        tvFaxian.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvZhuye.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvLukuang.setTextColor(getResources().getColor(R.color.main_btn_blue));
        tvWode.setTextColor(getResources().getColor(R.color.main_btn_black));
    }

    private void setWodeCheck() {
        ivFaxian.setImageResource(R.drawable.icon_main_faxian_f1);
        ivZhuye.setImageResource(R.drawable.icon_main_zhuye_f1);
        ivLukuang.setImageResource(R.drawable.icon_main_lukuang_f1);
        ivWode.setImageResource(R.drawable.icon_main_wode_f2);

        tvFaxian.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvZhuye.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvLukuang.setTextColor(getResources().getColor(R.color.main_btn_black));
        tvWode.setTextColor(getResources().getColor(R.color.main_btn_blue));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts the granted location results in i. Any other result shows a toast, finishes the
        // activity and kills the process, so the app cannot keep running without the permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            int i = 0;
            for (int j = 0; j < permissions.length; j++) {
                String permission = permissions[j];
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                            i++;
                        } else if (grantResults[j] == PackageManager.PERMISSION_DENIED) {
                            //这里表示被拒绝了，没有权限
                            showShortToast("应用没有定位权限，请授权！");
                            MainActivity.this.finish();
                            System.exit(0);
                        } else {
                            showShortToast("应用没有定位权限，请授权！");
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                        break;
                    default:
                        break;
                }
            }
            // When every returned permission was granted, the check runs again and requests
            // nothing, since the permission is now held. For example, one granted fine-location
            // result gives i = 1, which equals the length 1. An empty result array gives 0 = 0 and
            // so asks again. A result for any other permission is not counted, so i falls short
            // and no recheck happens.
            if (i == permissions.length) {
                addSelfPermissio();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts. Repeats from a held key have a repeat
        // count above 0 and fall through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // Two presses within 2000 ms exit. For example, with exitTime at 0, a press at 10000
            // gives 10000 > 2000, so the hint shows and exitTime becomes 10000. A press at 11500
            // then gives 1500 and ends the process, while one at 12500 gives 2500 and only shows
            // the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Back is consumed in both branches, so the default handling never closes the activity
            // by itself.
            return true;
        }
        // Other keys, volume among them, go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
