/*
 * Covers the main screen and what hangs off it: the location permission request and its answer,
 * tab switching in the view pager, back-to-exit, auto-login from saved credentials, push messages
 * turned into notifications, and the actions on the 我的 and 发现 tabs. Helpers answer the permission
 * request by hand through onRequestPermissionsResult and find a tab's view through the fragment
 * manager. They also trap System.exit with a temporary SecurityManager so exit paths can be
 * asserted. Some tests change shared state, such as Constants.isDebug, the push switches in shared
 * preferences and the cache directory, and then check it.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.fragment.FaxianFragment;
import com.belrero.nmgjj.fragment.UserCenterFragment;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.tencent.android.tpush.service.cache.CacheManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.List;

/** The main shell (J02), auto-login (J03), push (J04), the 我的 tab's switch, settings and service line (J11, J20, J21), the 发现 tab (J52). */
public class MainShellTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as StartActivity opens it, the location permission granted when it asks. */
    private static MainActivity startMain() {
        // MainActivity asks for location on start, and startMain answers that request, so callers
        // get a screen that is past that step.
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    private static void answerPermission(MainActivity main, int result) {
        // The permissions and request code are read back from the activity's own last request, so
        // the answer matches that request exactly.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is written into the shadow application, so a later permission check in
            // the activity agrees with the result delivered below. A denial leaves the permission
            // ungranted.
            shadowOf(app()).grantPermissions(asked);
        }
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{result});
        settle();
    }

    private static View tab(MainActivity main, Class<? extends Fragment> cls) {
        // Returns the view of the first attached fragment of the given class. It returns null when
        // no such fragment is attached yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static void clickTab(MainActivity main, int id) {
        click(main, id);
        // Idling the main looper for a second runs tasks the tab change posted with a delay,
        // before the caller reads the pager.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Runs an action that ends the process, the exit caught. */
    private static void expectExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission lets every other check pass, including the one for putting
        // back the old manager, so only checkExit interferes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit calls checkExit before halting, so throwing here stops the exit and
                // unwinds back out of action.run.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, not a SecurityException. It escapes the catch, so the
            // test fails when no exit happened.
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // The old manager is put back in finally, so the exit trap is gone for later tests
            // even when an assertion fails.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void mainShellAsksLocationAndSwitchesTabs() {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        assertFalse(main.isFinishing());
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        // The pager opens on page 1, the page the ll_zhuye tab selects.
        assertEquals(1, pager.getCurrentItem());
        int blue = main.getResources().getColor(R.color.main_btn_blue);
        // Each row holds the tab to click, the page it should select and the label that should
        // turn blue. The last row returns to page 1, where the screen text is then checked.
        int[][] tabs = {{R.id.ll_lukuang, 0, R.id.tv_lukuang}, {R.id.ll_faxian, 2, R.id.tv_faxian},
                {R.id.ll_wode, 3, R.id.tv_wode}, {R.id.ll_zhuye, 1, R.id.tv_zhuye}};
        for (int[] t : tabs) {
            clickTab(main, t[0]);
            assertEquals(t[1], pager.getCurrentItem());
            assertEquals(blue, ((TextView) main.findViewById(t[2])).getCurrentTextColor());
        }
        assertTrue(screenText(main.getWindow().getDecorView()).contains("违法处理"));
    }

    @Test
    public void deniedLocationAndSecondBackExit() {
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        final MainActivity m = main;
        // Denying location exits the process, so the denial runs inside expectExit. The toast and
        // the finishing state are checked after the trapped exit.
        expectExit(new Runnable() {
            public void run() {
                answerPermission(m, PackageManager.PERMISSION_DENIED);
            }
        });
        assertEquals("应用没有定位权限，请授权！", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        final MainActivity other = startMain();
        // The first back press only shows a warning. A volume key is not consumed and returns
        // false, and a second back press exits.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        assertFalse(other.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        expectExit(new Runnable() {
            public void run() {
                other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        assertTrue(other.isFinishing());
    }

    @Test
    public void savedCredentialsLogInOnResumeAndRegisterPush() {
        // Saved credentials hold the phone and an MD5 of the password. MainActivity logs in with
        // them when it starts, without the login screen.
        AuthLoginUtil.getInstance(app()).upDataUserinfo(MEMBER_PHONE, "", StringUtils.md5("123456"));
        startMain();
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(NmgJJApplication.isLogin());
        assertEquals(MEMBER_PHONE, NmgJJApplication.getUserInfo().getPhone());
        // A successful login also registers with the push library and stores the user's id under
        // account in that library's preferences.
        assertNotNull(CacheManager.getRegisterInfo(app()));
        assertEquals(NmgJJApplication.getUserInfo().getId(),
                app().getSharedPreferences("tpush_stand_in", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void wrongSavedPasswordStaysLoggedOut() {
        // The same member is saved with a different password, so the server rejects it, the app
        // stays logged out and no push registration is made.
        AuthLoginUtil.getInstance(app()).upDataUserinfo(MEMBER_PHONE, "", StringUtils.md5("654321"));
        startMain();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(NmgJJApplication.isLogin());
        assertNull(CacheManager.getRegisterInfo(app()));
    }

    private static void push(String custom) {
        // Sends the broadcast the push library delivers to this package. custom is the JSON
        // payload the app's rules decide on.
        app().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app().getPackageName())
                .putExtra("title", "违法提醒").putExtra("content", "您的车辆有新的违法记录").putExtra("custom_content", custom));
        settle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedMessageBecomesNotification() {
        // A type 1020001 payload with an id passes every rule and yields exactly one notification,
        // whose tap opens MainActivity.
        push("{\"type\":\"1020001\",\"id\":\"15\"}");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("违法提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Feedback of type shown makes the app send a broadcast of its own, checked as the last
        // one sent.
        app().sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").setPackage(app().getPackageName())
                .putExtra("feedback_type", "shown"));
        settle();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.belrero.hunangst.xgpull", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void pushRulesDropMessages() {
        // Every push here must be dropped: no payload, a payload that is not JSON, one without an
        // id, another type, then the good payload with CAN_PUSH off, and again with CAN_PUSH on
        // but Is_Tuisong_Open off. A single notification from any of them fails the count of zero
        // below.
        push(null);
        push("not json");
        push("{\"type\":\"1020001\"}");
        push("{\"type\":\"1030003\",\"id\":\"15\"}");
        app().getSharedPreferences(Constants.File_Common_Name, Context.MODE_PRIVATE).edit().putBoolean("CAN_PUSH", false).commit();
        push("{\"type\":\"1020001\",\"id\":\"15\"}");
        // CAN_PUSH is set back to true, so only Is_Tuisong_Open can be blocking the last push.
        app().getSharedPreferences(Constants.File_Common_Name, Context.MODE_PRIVATE).edit().putBoolean("CAN_PUSH", true)
                .putBoolean(Constants.Is_Tuisong_Open, false).commit();
        push("{\"type\":\"1020001\",\"id\":\"15\"}");
        assertEquals(0, notifications().size());
    }

    @Test
    public void switchServerLogsOut() {
        loginMember();
        MainActivity main = startMain();
        clickTab(main, R.id.ll_wode);
        View me = tab(main, UserCenterFragment.class);
        // The switch toggles Constants.isDebug, logs the user out and opens the login screen. It
        // is tapped twice, so the static flag ends false, as it was before the first tap.
        me.findViewById(R.id.ll_switch).performClick();
        assertTrue(Constants.isDebug);
        assertFalse(NmgJJApplication.isLogin());
        assertEquals("已切换到测试环境，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("当前为测试环境", ((TextView) me.findViewById(R.id.tv_switch)).getText().toString());
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        me.findViewById(R.id.ll_switch).performClick();
        assertFalse(Constants.isDebug);
        assertEquals("已切换到正式环境，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("当前为正式环境", ((TextView) me.findViewById(R.id.tv_switch)).getText().toString());
    }

    @Test
    public void settingsClearCacheAndAbout() throws Exception {
        MainActivity main = startMain();
        clickTab(main, R.id.ll_wode);
        // The settings row is tapped before the cache file is written, but SettingActivity only
        // starts afterwards, so the size it reads includes the file.
        tab(main, UserCenterFragment.class).findViewById(R.id.ll_setting).performClick();
        FileOutputStream out = new FileOutputStream(new File(app().getCacheDir(), "img.cache"));
        out.write(new byte[2048]);
        out.close();
        SettingActivity setting = start(SettingActivity.class, nextStarted(main));
        // The 2048 bytes written above show as 2048 / 1024 = 2.00KB, with two decimals.
        assertEquals("2.00KB", text(setting, R.id.tv_cache));
        click(setting, R.id.ll_cache);
        assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(setting, R.id.tv_cache));
        // Clearing empties the cache directory itself, not just the label.
        assertEquals(0, app().getCacheDir().list().length);
        click(setting, R.id.ll_about);
        AboutActivity about = start(AboutActivity.class, nextStarted(setting));
        assertEquals("1.0", text(about, R.id.tvVision));
        assertEquals("2017.12.01", text(about, R.id.tvUpdatetime));
    }

    @Test
    public void customerServiceDials() {
        MainActivity main = startMain();
        clickTab(main, R.id.ll_wode);
        tab(main, UserCenterFragment.class).findViewById(R.id.ll_kf).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
        // call permission is needed.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void discoverTabShowsNewsAndVideo() {
        MainActivity main = startMain();
        clickTab(main, R.id.ll_faxian);
        View discover = tab(main, FaxianFragment.class);
        ListView news = (ListView) discover.findViewById(R.id.lv_doc);
        // The news list starts with four items. Tapping tv_doc_tt swaps another set of news into
        // the same ListView.
        assertEquals(4, news.getCount());
        assertTrue(allText(news).contains("全区交警开展春运交通安全专项整治"));
        discover.findViewById(R.id.tv_doc_tt).performClick();
        settle();
        assertTrue(allText(news).contains("交管12123新增驾驶证电子化服务"));
        // Clicking position 0 stands for a tap on the first row. The detail intent carries that
        // row's doc id and the section title.
        news.performItemClick(news.getChildAt(0), 0, 0);
        Intent detail = nextStarted(main);
        assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("docid"));
        assertEquals("交管资讯", detail.getStringExtra("title"));
        discover.findViewById(R.id.tv_all_news).performClick();
        Intent all = nextStarted(main);
        assertEquals(DocListActivity.class.getName(), all.getComponent().getClassName());
        // The all-news link opens the document list with category id 363.
        assertEquals("363", all.getStringExtra("cid"));

        AdapterView<?> video = (AdapterView<?>) discover.findViewById(R.id.gv_video);
        assertTrue(allText(video).contains("早高峰城区交通指数播报"));
        // tv_zt narrows the video grid to a single item, whose doc id 114 opens under the 视频音频
        // title.
        discover.findViewById(R.id.tv_zt).performClick();
        settle();
        assertEquals(1, video.getCount());
        video.performItemClick(video.getChildAt(0), 0, 0);
        detail = nextStarted(main);
        assertEquals("114", detail.getStringExtra("docid"));
        assertEquals("视频音频", detail.getStringExtra("title"));
        discover.findViewById(R.id.tv_all_video).performClick();
        assertEquals(ALLVoiceActrivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
