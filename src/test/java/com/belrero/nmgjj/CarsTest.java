/*
 * Robolectric tests drive the member's car screens: the car list, binding a car through its form
 * and picker dialogs, unbinding with a confirm dialog, violation totals, and violation reminders.
 * Each test logs in with loginMember, starts activities, settles pending work, then checks shown
 * texts, toasts, the next started intent and the shared user info in NmgJJApplication. Some tests
 * change the server through ManagementBusinessWS before or while a screen is open, as another
 * device would. pick answers list dialogs by title and entry, and bind reads the error an EditText
 * shows after a bind tap.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** J23-J27: my cars (MyCarActivity), binding a car (AddCarActivity), a car's violations (CarIlleaglActivity). */
public class CarsTest extends AppTestBase {

    @Test
    public void myCarsShowsEachCarWithPendingViolationsAndCarsLeft() {
        loginMember();
        MyCarActivity my = start(MyCarActivity.class);
        View row = row(my, 0);
        // The list holds one row while the header reads 2. The header counts cars that can still
        // be bound, not rows: the bind test sees it drop to 1 after a second car is added.
        assertEquals(1, list(my).getChildCount());
        assertEquals("蒙A12345", text(row, R.id.car_num));
        assertEquals("检验有效期止：2026-05-31", text(row, R.id.check_date));
        assertEquals("3", text(row, R.id.tv_count));
        // An empty reminder text means no reminder has been chosen for this car yet.
        assertEquals("", text(row, R.id.tv_wftx));
        assertEquals("2辆车", text(my, R.id.tv_count_car));
        // With a single car bound, its delete icon is hidden, so the last car cannot be unbound
        // from this screen.
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void bindCarFromMyCars() {
        loginMember();
        // The controller is kept so the list can be stopped while AddCarActivity runs and brought
        // back afterwards, which checks that it reloads on return.
        ActivityController<MyCarActivity> cars = Robolectric.buildActivity(MyCarActivity.class).setup();
        settle();
        MyCarActivity my = cars.get();
        click(my, R.id.btn_add_car);
        Intent next = nextStarted(my);
        // Pausing and stopping the list mirrors it going to the background behind the form.
        cars.pause().stop();
        AddCarActivity add = start(AddCarActivity.class, next);
        click(add, R.id.rl_car_type);
        pick("车辆类型", "小型新能源汽车");
        click(add, R.id.tv_car_city);
        pick("车辆省份", "蒙");
        type(add, R.id.et_car_num, "c33221");
        type(add, R.id.et_fdjh, "2468");
        click(add, R.id.btn_bang_car);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The new car is appended after the existing one at index 0 of the shared car list.
        assertEquals("蒙C33221", NmgJJApplication.getUserInfo().getCarInfoResultList().get(1).getLicensePlate());

        // Restarting the stopped list must redraw it from the updated user info, adding the second
        // row.
        cars.restart().start().resume();
        settle();
        assertEquals("蒙C33221", text(row(my, 1), R.id.car_num));
        assertEquals("0", text(row(my, 1), R.id.tv_count));
        assertEquals("1辆车", text(my, R.id.tv_count_car));
        // both cars can be unbound now, the first one too
        assertEquals(View.VISIBLE, row(my, 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, row(my, 1).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void addCarChecksItsFieldsAndTheServersReply() {
        loginMember();
        // a fresh start of the app has no plate types yet; the first load fails
        String up = Constants.SERVER_URL_RELEASE;
        // Pointing the release URL at an unreachable local port makes the plate-type load on start
        // fail, which raises the retry dialog.
        Constants.SERVER_URL_RELEASE = "http://127.0.0.1:1/";
        AddCarActivity add = start(AddCarActivity.class);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("获许数据失败，是否重新获取？", text(failed.findViewById(R.id.base_tv_dialog_msg)));
        // Restored before the retry tap, so the retry reaches the working server and the dialog
        // closes.
        Constants.SERVER_URL_RELEASE = up;
        failed.findViewById(R.id.base_btn_dialog_right).performClick();
        settle();
        assertFalse(failed.isShowing());
        click(add, R.id.rl_car_type);
        pick("车辆类型", "大型汽车");

        // An empty plate is reported as a toast, while the later checks show errors on the fields
        // themselves.
        click(add, R.id.btn_bang_car);
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_car_num, "A1234");
        // Five characters are too short and a hyphen is not accepted; "A12345" passes and moves
        // the check on to the engine number.
        assertEquals("请输入正确的车牌号码", bind(add, R.id.et_car_num));
        type(add, R.id.et_car_num, "A-1234");
        assertEquals("请输入正确的车牌号码", bind(add, R.id.et_car_num));
        type(add, R.id.et_car_num, "A12345");
        assertEquals("请输入发动机号后四位", bind(add, R.id.et_fdjh));
        type(add, R.id.et_fdjh, "678");
        // The engine-number field takes exactly four characters: three fail and "6789" passes.
        assertEquals("请输入正确的发动机号后四位", bind(add, R.id.et_fdjh));
        type(add, R.id.et_fdjh, "6789");
        click(add, R.id.btn_bang_car);
        // The server does not know this plate under the picked type, so the form stays open for
        // correction.
        assertEquals("未查询到该车辆，请核对号牌号码和号牌种类", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // With no user info, a bind tap sends the user to the login screen instead of calling the
        // server.
        NmgJJApplication.setUserInfo(null);
        click(add, R.id.btn_bang_car);
        assertEquals(UserLoginActivity.class.getName(), nextStarted(add).getComponent().getClassName());
    }

    @Test
    public void unbindCar() {
        // The second car is bound on the server before login, so the member's car list includes
        // both cars.
        bindSecondCar();
        loginMember();
        MyCarActivity my = start(MyCarActivity.class);
        assertEquals(2, list(my).getChildCount());
        row(my, 0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要解除绑定车辆？150100012345", shadowOf(confirm).getMessage().toString());
        // Confirming sends the unbind. settle lets the reply arrive before the list is checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("解除绑定车辆成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(my).getChildCount());
        assertEquals("蒙C33221", text(row(my, 0), R.id.car_num));
        assertEquals("2辆车", text(my, R.id.tv_count_car));
        assertEquals(View.GONE, row(my, 0).findViewById(R.id.iv_delete).getVisibility());
        // The shared user info drops the car too, not just the list row.
        assertEquals(1, NmgJJApplication.getUserInfo().getCarInfoResultList().size());
        // the car left has no violations: its row, drawn again in the first car's, opens nothing
        assertEquals("0", text(row(my, 0), R.id.tv_count));
        // View.performClick returns false only when no click listener ran, so the remaining row
        // has no handler on its violations area.
        assertFalse(row(my, 0).findViewById(R.id.rl_dclwf).performClick());
        assertNull(nextStarted(my));
    }

    @Test
    public void carViolationsFromMyCars() {
        loginMember();
        MyCarActivity my = start(MyCarActivity.class);
        // Tapping the pending-violations area of the first car opens its violation list.
        row(my, 0).findViewById(R.id.rl_dclwf).performClick();
        settle();
        Intent next = nextStarted(my);
        assertEquals(CarIlleaglActivity.class.getName(), next.getComponent().getClassName());
        CarIlleaglActivity ill = start(CarIlleaglActivity.class, next);
        // The screen text begins with the back label and the plate, so the title shows the car.
        assertTrue(screenText(ill.getWindow().getDecorView()).startsWith("返回\n蒙A12345\n"));
        assertEquals("3", text(ill, R.id.tv_num));
        assertEquals("¥400", text(ill, R.id.tv_fkje));
        assertEquals("6分", text(ill, R.id.tv_wfjfs));
        // One list row per pending violation, matching the count of 3 shown above.
        assertEquals(3, ((ListView) ill.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }

    @Test
    public void myCarsTellsAFailedUnbind() throws Exception {
        // The returned id is what the out-of-band unbind below needs.
        String id = bindSecondCar();
        loginMember();
        MyCarActivity my = start(MyCarActivity.class);
        // meanwhile the second car was unbound elsewhere
        new ManagementBusinessWS(RuntimeEnvironment.getApplication()).cancelBindCarInfo("1", id);
        row(my, 1).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Both toasts appear: the server's message first, then the screen's own failure text,
        // which is the latest.
        assertTrue(ShadowToast.showedToast("未找到该绑定车辆"));
        assertEquals("解除绑定车辆失败", ShadowToast.getTextOfLatestToast());
        // On failure the row stays in the list.
        assertEquals(2, list(my).getChildCount());
        // nor does a reminder for it take
        row(my, 1).findViewById(R.id.rl_wftx).performClick();
        pick("违法提醒", "短信提醒");
        assertEquals("未找到该绑定车辆", ShadowToast.getTextOfLatestToast());
        // The failed reminder leaves the row's reminder text empty.
        assertEquals("", text(row(my, 1), R.id.tv_wftx));
    }

    @Test
    public void violationReminderFromMyCars() {
        loginMember();
        MyCarActivity my = start(MyCarActivity.class);
        row(my, 0).findViewById(R.id.rl_wftx).performClick();
        settle();
        // The reminder area opens a picker dialog, not another activity.
        assertNull(nextStarted(my));
        pick("违法提醒", "短信提醒");
        assertEquals("短信提醒", text(row(my, 0), R.id.tv_wftx));
        // A freshly started list shows the same choice, so the reminder is kept beyond the one
        // screen.
        assertEquals("短信提醒", text(row(start(MyCarActivity.class), 0), R.id.tv_wftx));
    }

    /** Binds 蒙C33221 (no violations) to the member on the server, as if from another device; returns its id. */
    private static String bindSecondCar() {
        try {
            // Reads data.id from the bind reply. A JSONException, meaning the reply lacks that
            // shape, fails the test as an AssertionError.
            return new ManagementBusinessWS(RuntimeEnvironment.getApplication())
                    .bindCarInfo("1", "52", "蒙C33221", "2468").getJSONObject("data").getString("id");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry of the list dialog shown, after checking its title. */
    private static void pick(String title, String entry) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, text(d.findViewById(R.id.tv_title)));
        ListView lv = (ListView) d.findViewById(R.id.lv_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (entry.equals(lv.getAdapter().getItem(i))) {
                // The row view comes from the adapter, so the item listener gets a real row, not
                // null.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                settle();
                // A pick must close the dialog; a dialog left open would hide later dialogs from
                // getLatestDialog.
                assertFalse(d.isShowing());
                return;
            }
        }
        // Reached only when no adapter item equals the entry.
        throw new AssertionError(entry + " not offered");
    }

    /** Taps 绑定车辆 and returns the error the field shows. */
    private static String bind(AddCarActivity add, int field) {
        EditText et = (EditText) add.findViewById(field);
        // Clearing the error first keeps a stale error from an earlier tap from passing as this
        // tap's result.
        et.setError(null);
        click(add, R.id.btn_bang_car);
        // String.valueOf yields "null" when the tap set no error.
        return String.valueOf(et.getError());
    }

    private static ListView list(MyCarActivity my) {
        return (ListView) my.findViewById(R.id.lv_my_car);
    }

    private static View row(MyCarActivity my, int i) {
        // getChildAt indexes laid-out rows only and returns null past the last one.
        return list(my).getChildAt(i);
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
