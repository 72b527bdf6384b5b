package com.belrero.nmgjj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.FetchTypeUtil;
import com.belrero.nmgjj.util.LocationUtil;
import com.belrero.nmgjj.util.WeatherAreaUtil;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StandInServer;

/**
 * Shared base of the app's tests: the stand-in server in-process with Constants pointed at it,
 * background tasks run in place, the main looper idled on demand, and a logged-in member where needed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The member of the stand-in's starting data; its password is 123456. */
    protected static final String MEMBER_PHONE = "13847100001";
    /**
     * The identity card number bound to that member's starting licence; card tests expect it
     * masked as 1501**********0012.
     */
    protected static final String MEMBER_IDCARD = "150102198503150012";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // baseUrl() is read only after start, so Constants gets whatever port the server actually
        // bound.
        Constants.SERVER_URL_TEST = server.baseUrl();
        // Tests that want a failing server replace only SERVER_URL_RELEASE, which relies on
        // isDebug staying false below.
        Constants.SERVER_URL_RELEASE = server.baseUrl();
        Constants.isDebug = false;
        // Static flags outlive a test, so each is put back to its starting value here.
        Constants.isFirstWarning = true;
        // Every test starts logged out; tests that need a member call loginMember().
        NmgJJApplication.setUserInfo(null);
        freshProcess();
        // doInBackground runs on the calling thread at execute(), but the result still reaches the
        // main looper as a posted message, which settle() then runs.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        // Puts back the default executor, so neither this override nor a test's own one carries
        // into the next test.
        ShadowPausedAsyncTask.reset();
        server.stop();
        stopTimers();
    }

    /** Each test is a new process: the app's singletons that keep a Context or a cache start empty. */
    private static void freshProcess() {
        // Cleared so the singletons are rebuilt with this test's application as their Context.
        ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherAreaUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(FetchTypeUtil.class, "instance", null);
        // Each name must match a pair of FetchTypeUtil fields, <name>Loaded and <name>List;
        // renaming one fails here at runtime, not at compile time.
        for (String type : new String[]{"userType", "carType", "carnumType", "carratifyType", "carratifynumType", "wftxType", "scType"}) {
            ReflectionHelpers.setStaticField(FetchTypeUtil.class, type + "Loaded", false);
            ((List<?>) ReflectionHelpers.getStaticField(FetchTypeUtil.class, type + "List")).clear();
        }
    }

    /** The screens' java.util.Timers (banner, SMS countdowns) would outlive the test and post into the next one. */
    private static void stopTimers() throws Exception {
        // Does what Timer.cancel() does, for timers the test cannot reach: with the flag false and
        // the queue empty, the notified thread wakes and ends.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = ReflectionHelpers.getField(thread, "queue");
                synchronized (queue) {
                    ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
                    ReflectionHelpers.callInstanceMethod(queue, "clear");
                    queue.notify();
                }
            }
        }
    }

    /** Logs the starting data's member in, as the login screen stores it. */
    protected UserInfoMDL loginMember() {
        // The password goes over as its MD5, as the login screen sends it.
        UserInfoMDL user = JsonUtil.fromJson(new ManagementBusinessWS(RuntimeEnvironment.getApplication())
                .memberLogin(MEMBER_PHONE, null, StringUtils.md5("123456")), new TypeToken<UserInfoMDL>() {}.getType());
        NmgJJApplication.setUserInfo(user);
        return user;
    }

    /** Runs what the main looper has due: posted results of background tasks, listeners. */
    protected static void settle() {
        // A pass may run work that posts more, so it is repeated; a chain deeper than five passes
        // is left pending.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; settle() then delivers what onCreate or onResume
        // requested.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settles so the reply to whatever the click requested is on screen before the caller
        // asserts.
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipes the view from right to left, as a finger does. */
    protected static void swipeLeft(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // From 90% of the width, ten moves of 8% each end at 10%: for a width of 1000, x goes 900
        // to 100.
        float x = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= view.getWidth() * 0.08f;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the pager's scroll finish and the page settle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Swipes through the first-launch guide until it closes. */
    protected static void passGuide(StartActivity start) {
        View pager = start.findViewById(R.id.vp_start);
        // At most six swipes; a guide that needs more stays open.
        for (int i = 0; i < 6 && !start.isFinishing(); i++) {
            swipeLeft(pager);
        }
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text of the view and its children, each followed by "|", whether on screen or not. */
    protected static String allText(View view) {
        // Buttons and EditTexts are TextViews too, so their text is taken and their children, if
        // any, are not.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The texts shown on screen, in the order of the view tree. */
    protected static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collectText(view, sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        // A hidden or clipped view is skipped with its whole subtree; empty texts are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), sb);
            }
        }
    }
}
