package com.belrero.nmgjj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.util.FileUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the member screens' tests share (issue 9/13): the city database copied as MainActivity does on the
 * first start, screens kept as controllers so a return to them can be played, and reading what a screen
 * tells the user (field errors, toasts) or choosing in its list dialog.
 */
public abstract class MemberTestBase extends AppTestBase {

    @Before
    public void copyCityDatabase() {
        // Copies only when the database is absent, as MainActivity does on a first start.
        if (!FileUtil.databaseExists(RuntimeEnvironment.getApplication())) {
            FileUtil.copydatabase(RuntimeEnvironment.getApplication());
        }
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume. settle() then runs the work
        // those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    /** Opens the screen the given one started last, checking it is of the expected class. */
    protected static <T extends Activity> ActivityController<T> openNext(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        // Fails on a class mismatch. If nothing was started, next is null and this throws.
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** The user comes back to the screen (the one above it closed). */
    protected static <T extends Activity> T back(ActivityController<T> controller) {
        // Replays the lifecycle a screen goes through when the one above it closes, so its restart
        // and resume handling runs.
        controller.pause().stop().restart().start().resume();
        settle();
        return controller.get();
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps row `position` of the list dialog the screen shows (ListDialogUtil). */
    protected static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_list);
        // No row view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        settle();
    }

    /** The view of tab `index` of the login screen: 0 normal login, 1 12123 login. */
    protected static android.view.View page(UserLoginActivity login, int index) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) login.findViewById(R.id.vp_login);
        // Relies on getItem returning the fragment already shown. A new instance would have no
        // view.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Lets work on other threads (the type lists' own executor) deliver to the main looper. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s. It returns silently on timeout, leaving the
        // caller's assertion to report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
