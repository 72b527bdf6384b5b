/*
 * Drives the licence screens under Robolectric against the test server: the bound licence on its
 * own screen, binding one and seeing that screen refresh, the bind form's checks, and the same
 * data reached from a home card. The member starts with a licence bound, so tests that need none
 * call unbindLicence first. The bind test keeps its first screen's ActivityController so the same
 * instance can be brought back after the bind form finishes.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J28-J30: my driving licence (MyLicenceActivity), binding one (AddDrivingLicenceActivity), the home card's detail. */
public class LicenceTest extends AppTestBase {

    @Test
    public void myLicenceShowsTheBoundLicence() {
        loginMember();
        MyLicenceActivity my = start(MyLicenceActivity.class);
        // With a licence bound, the bind button is hidden and the detail panel is shown. The
        // number is masked: 1501 and 0012 are kept and the ten digits between them become
        // asterisks.
        assertEquals(View.GONE, my.findViewById(R.id.btn_my_license).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_show_license).getVisibility());
        assertEquals("1501**********0012", text(my, R.id.license_num));
        assertEquals("正常", text(my, R.id.license_statu));
        assertEquals("C1", text(my, R.id.permit_car));
        assertEquals("3", text(my, R.id.total_score));
        assertEquals("2026-06-18", text(my, R.id.vertify_date));
        assertEquals("2030-06-18", text(my, R.id.license_effective_date));
        assertEquals("2026-06-18", text(my, R.id.next_full_date));
    }

    @Test
    public void bindLicenceFromMyLicence() {
        // Unbinding first makes the screen open on its empty state. A controller is kept, rather
        // than using start(), so this same activity can be paused, stopped and brought back later.
        unbindLicence();
        loginMember();
        ActivityController<MyLicenceActivity> licence = Robolectric.buildActivity(MyLicenceActivity.class).setup();
        settle();
        MyLicenceActivity my = licence.get();
        // The toast and the visible bind button are the empty state.
        assertEquals("您还未绑定驾驶证", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, my.findViewById(R.id.btn_my_license).getVisibility());
        click(my, R.id.btn_my_license);
        Intent next = nextStarted(my);
        // Pausing and stopping the first screen stands for it going behind the bind form, so the
        // restart below runs the same callbacks as returning to it.
        licence.pause().stop();

        AddDrivingLicenceActivity add = start(AddDrivingLicenceActivity.class, next);
        type(add, R.id.et_licence_num, "150102198503150012");
        click(add, R.id.et_first_time);
        // Passing month 6 gives -06- in the field, so the month wheel counts from 1.
        pickDate(2008, 6, 18);
        assertEquals("2008-06-18", text(add, R.id.et_first_time));
        click(add, R.id.btn_bang_licence);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // A successful bind also writes the full, unmasked number into the application's user
        // info.
        assertEquals("150102198503150012", NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().getJszh());

        // Restarting the kept instance must reload the licence. The bind button goes, and the
        // number just bound, 150102198503150012, appears masked as 1501**********0012.
        licence.restart().start().resume();
        settle();
        assertEquals(View.GONE, my.findViewById(R.id.btn_my_license).getVisibility());
        assertEquals("1501**********0012", text(my, R.id.license_num));
    }

    @Test
    public void addLicenceChecksItsFieldsAndTheServersReply() {
        unbindLicence();
        loginMember();
        AddDrivingLicenceActivity add = start(AddDrivingLicenceActivity.class);
        click(add, R.id.btn_bang_licence);
        assertEquals("请输入驾驶证号", ShadowToast.getTextOfLatestToast());
        // This 15-character number contains a dash, so it fails the format check rather than the
        // empty check.
        type(add, R.id.et_licence_num, "150102-19850315");
        click(add, R.id.btn_bang_licence);
        assertEquals("驾驶证号输入格式有误", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_licence_num, "150102198503150012");
        // the date field starts at today, which is not the first-issue date
        click(add, R.id.btn_bang_licence);
        // Each failed check stops at its own toast and leaves the form open.
        assertEquals("初次领证日期不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // The date is still wrong, yet clearing the user sends the tap to the login screen. So the
        // login check runs before the date check.
        NmgJJApplication.setUserInfo(null);
        click(add, R.id.btn_bang_licence);
        assertEquals(UserLoginActivity.class.getName(), nextStarted(add).getComponent().getClassName());
    }

    @Test
    public void licenceDetailFromTheHomeCard() {
        loginMember();
        // Location is granted before MainActivity starts, so the main screen starts with location
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class);
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.vp_card);
        View card = null;
        // The card is found by its masked number. If no card matches, card stays null and the
        // performClick below fails the test.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView num = (TextView) cards.getChildAt(i).findViewById(R.id.tv_num);
            if (num != null && num.getText().toString().equals("1501**********0012")) {
                card = cards.getChildAt(i);
            }
        }
        card.performClick();
        Intent next = nextStarted(main);
        assertEquals(MainDrivingLicenceActivity.class.getName(), next.getComponent().getClassName());
        MainDrivingLicenceActivity detail = start(MainDrivingLicenceActivity.class, next);
        // The score and the violation count carry the units 分 and 笔 on this screen, while the
        // licence screen shows the score bare.
        assertEquals("3分", text(detail, R.id.tv_score));
        assertEquals("1501**********0012", text(detail, R.id.tv_number));
        assertEquals("1笔", text(detail, R.id.tv_illeagel_num));
        assertEquals("C1", text(detail, R.id.tv_driveType));
        assertEquals("2030-06-18", text(detail, R.id.tv_effectiveTime));
        assertEquals("2026-06-18", text(detail, R.id.tv_censorTime));
        assertEquals("2026-06-18", text(detail, R.id.tv_clearTime));
    }

    /** The member's licence unbound on the server, as if from another device. */
    private static void unbindLicence() {
        // Unbinds through the web-service class directly, with no screen involved.
        new ManagementBusinessWS(RuntimeEnvironment.getApplication()).cancelBindDrivingLicenceInfo("1", "");
    }

    /** Turns the wheels of the date picker shown to year, month and day, then taps 确定. */
    private static void pickDate(int year, int month, int day) {
        // The picker is taken as the latest dialog, so this must run right after the tap that
        // opens it.
        Dialog d = ShadowDialog.getLatestDialog();
        wheel(d, R.id.widget_np_year, year);
        wheel(d, R.id.widget_np_month, month);
        wheel(d, R.id.widget_np_day, day);
        d.findViewById(R.id.widget_btn_date_ok).performClick();
        settle();
    }

    /** Turns the wheel to the value: what NumberPicker does when the user scrolls it (typing is blocked in this dialog). */
    private static void wheel(Dialog d, int id, int value) {
        NumberPicker wheel = (NumberPicker) d.findViewById(id);
        // NumberPicker.setValueInternal with true notifies the value-change listener, as a scroll
        // does, while the public setValue does not notify.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        // setValueInternal wraps or clamps a value outside the wheel's range, so this check
        // catches a date the dialog cannot show.
        assertEquals(value, wheel.getValue());
    }
}
