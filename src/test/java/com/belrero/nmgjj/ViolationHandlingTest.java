/*
 * Tests for the violation screens, driven through Robolectric: each test logs a member in, clicks
 * through from the home tile or the decision-number form, and follows the Intent each click starts
 * into the next screen. Assertions check the titles, totals, button states, dialogs and toasts
 * each screen shows. The private helpers at the end chain the routes the tests share: home tile to
 * a car's violation list, decision-number form to the Intent it opens, and two paid bills that
 * bring the member's licence to nine points. Where a screen acts after a dialog or a delay, the
 * tests settle the looper or let a second pass before asserting.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.webserver.IllegalPaymentWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Violations of bound cars, accepting and paying them, paying by decision number, the notes (J31-J35). */
public class ViolationHandlingTest extends AppTestBase {

    @Test
    public void oneBoundCarGoesStraightToItsViolations() { // J31, J35
        // With a single bound car the tile skips the car list and opens that car's violations
        // directly, headed by the plate and totalling three violations, 6 points and 400 yuan.
        loginMember();
        CarWeifaListActivity list = fromHomeTile();
        assertEquals("蒙A12345", list.getTitle());
        assertEquals("3笔", text(list, R.id.tv_count));
        assertEquals("6分", text(list, R.id.tv_wfjf));
        assertEquals("¥400", text(list, R.id.tv_fkje));
        // Every row of this car shows the same handle text and is enabled; the second car in the
        // next test differs row by row.
        for (int i = 0; i < 3; i++) {
            assertEquals("违法办理", rowButton(list, i).getText().toString());
            assertTrue(rowButton(list, i).isEnabled());
        }
        // A pay-type row opens the payment screen and passes the plate along as the hphm extra.
        rowButton(list, 0).performClick(); // wflx 1: pay
        Intent next = nextStarted(list);
        assertEquals(WeifaPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("蒙A12345", next.getStringExtra("hphm"));
        rowButton(list, 2).performClick(); // wflx 6: warning only
        assertEquals(WeifaWarningActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        // The title bar's right button opens the handling notes.
        list.getRightButton().performClick();
        Activity help = start(IllegalHandleHelpActivity.class, nextStarted(list));
        assertEquals("办理须知", help.getTitle());
        assertTrue(screenText(help.getWindow().getDecorView()).contains("交通违法办理须知"));
    }

    @Test
    public void severalCarsShowTheirCountsFirst() { // J31
        UserInfoMDL user = loginMember();
        // A second car is bound on the server and the member logs in again, so the session holds
        // two cars and the tile must open the car list instead of one car's violations.
        new ManagementBusinessWS(RuntimeEnvironment.getApplication()).bindCarInfo(user.getId(), "02", "蒙B67890", "3456");
        loginMember();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_wfcl);
        CarListActivity cars = start(CarListActivity.class, nextStarted(main));
        assertEquals("交通违法办理", cars.getTitle());
        ListView lv = (ListView) cars.findViewById(R.id.lv_car_list);
        // Child 1 is the newly bound car; its count column holds the number of its violations.
        View row = lv.getChildAt(1);
        assertEquals("蒙B67890", ((TextView) row.findViewById(R.id.tv_carnum)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        lv.performItemClick(row, 1, 1);
        CarWeifaListActivity list = start(CarWeifaListActivity.class, nextStarted(cars));
        assertEquals("蒙B67890", list.getTitle());
        assertEquals("3笔", text(list, R.id.tv_count));
        // The second car's rows depend on each violation's state, and only the third row's button
        // is enabled.
        String[] buttons = {"正在处理中", "扣分不可缴", "违法办理"};
        for (int i = 0; i < 3; i++) {
            assertEquals(buttons[i], rowButton(list, i).getText().toString());
            assertEquals(i == 2, rowButton(list, i).isEnabled());
        }
        // the cars' queries run late, after a return rebuilt the list with one car
        List<Runnable> queries = new ArrayList<>();
        // Queued AsyncTasks are collected instead of run, so the per-car queries can be released
        // only after the list has changed.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        ActivityController<CarListActivity> again = Robolectric.buildActivity(CarListActivity.class).setup();
        // Dropping the first car from the session before resume leaves the rebuilt list with one
        // row; the late queries must still land on the matching car.
        NmgJJApplication.getUserInfo().getCarInfoResultList().remove(0);
        again.pause().resume();
        // The held queries run only now, after the rebuild, and the row must still show the second
        // car with its own count of 3.
        queries.forEach(Runnable::run);
        settle();
        row = ((ListView) again.get().findViewById(R.id.lv_car_list)).getChildAt(0);
        assertEquals("蒙B67890", ((TextView) row.findViewById(R.id.tv_carnum)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void loggedOutTileAsksForLogin() { // J31
        MainActivity main = start(MainActivity.class);
        // Without a logged-in member the tile starts the login screen instead of any violation
        // list.
        click(main, R.id.ll_wfcl);
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void acceptThePenaltyThenGoToTheBank() { // J32
        loginMember();
        CarWeifaListActivity list = fromHomeTile();
        rowButton(list, 0).performClick(); // 非现场 violation, 3 points, 200 yuan
        WeifaPayActivity pay = start(WeifaPayActivity.class, nextStarted(list));
        assertEquals("非现场违法信息", text(pay, R.id.tv_wflx));
        assertEquals("¥200.00", text(pay, R.id.tv_price));
        // Opened from the list, the payment screen keeps the decision-number row hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.tr_jdsbh).getVisibility());
        assertEquals("违法处理", text(pay, R.id.btn_pay));
        // The first click accepts the penalty: the progress dialog asks for prompt payment, and
        // the button turns into the pay-now button.
        click(pay, R.id.btn_pay);
        assertEquals("已认罚成功，请立即支付，否则15个工作日后将产生滞纳金！", dialogText(R.id.tv_progress));
        assertEquals("立即支付", text(pay, R.id.btn_pay));
        // After one second the bank page is started with the amount of 200 yuan in its html; after
        // one more second the payment screen finishes.
        later();
        Intent bank = nextStarted(pay);
        assertEquals(PayWebViewActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("html").contains("应付金额：200 元"));
        later();
        assertTrue(pay.isFinishing());
        PayWebViewActivity page = start(PayWebViewActivity.class, bank);
        assertEquals("违法办理", page.getTitle());
        // The page loads the html from the Intent as data, so the bank's name appears in what the
        // WebView was given.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webtrafficnews))
                .getLastLoadDataWithBaseURL().data.contains("中国建设银行"));
    }

    @Test
    public void ninePointsNeedTheNoticeAgreed() throws Exception { // J32
        ninePoints(loginMember());
        WeifaPayActivity pay = start(WeifaPayActivity.class, decision("150104100022222", "080046"));
        assertEquals("扣分可缴", text(pay, R.id.tv_wflx));
        click(pay, R.id.btn_pay);
        // Confirming the dialog sends the acceptance; settle and one second's delay let the notice
        // come up.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        later();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.widget_tv_notice_content)).getText().toString()
                .contains("（150102198503150012）在本记分周期内已累积记分9分"));
        // While the points notice is open, no screen has been started yet.
        assertNull(nextStarted(pay));
        // Only agreeing to the notice leads on to the bank page.
        notice.findViewById(R.id.widget_btn_notice_agree).performClick();
        settle();
        assertEquals(PayWebViewActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void paymentRefusals() throws Exception { // J32
        UserInfoMDL user = loginMember();
        WeifaPayActivity pay = start(WeifaPayActivity.class, decision("150104100044444", "080046"));
        click(pay, R.id.btn_pay);
        // This decision's amount is refused by the app with a toast before any dialog opens.
        assertEquals("支付金额异常，请确认支付金额。", ShadowToast.getTextOfLatestToast());
        // the violation's licence has 10 points: the server's check refuses 3 more
        pay = start(WeifaPayActivity.class, decision("150203100054321", "070025"));
        click(pay, R.id.btn_pay);
        // Here the refusal comes back from the server after the confirmation dialog, shown as a
        // toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("驾驶证累积记分加本次记分已达12分，不能网上办理", ShadowToast.getTextOfLatestToast());
        // the member's own licence at 9 points: the app refuses before asking the server
        ninePoints(user);
        pay = start(WeifaPayActivity.class, decision("150203100054321", "070025"));
        click(pay, R.id.btn_pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("驾驶证的累积记分加本次记分已超过12分，不能办理！", dialogText(R.id.tv_weifa_remind));
        // The OK button is hidden, so the refusal can't be confirmed, and no screen is started.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).getVisibility());
        assertNull(nextStarted(pay));
    }

    @Test
    public void pointsOnTheMembersLicence() { // J32
        UserInfoMDL user = loginMember();
        // Binding a licence with 10 points to the member makes the app check its points on the
        // member's own licence.
        new ManagementBusinessWS(RuntimeEnvironment.getApplication()).bindDrivingLicence(user.getId(), "150203199007070025", "2012-09-01", "");
        WeifaPayActivity pay = start(WeifaPayActivity.class, decision("150102100012345", "150012")); // 3 points, the licence has 10
        click(pay, R.id.btn_pay);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With 10 + 3 = 13 points the remind dialog appears right on the click, before any server
        // confirmation, and nothing is started.
        assertEquals("驾驶证的累积记分加本次记分已超过12分，不能办理！", dialogText(R.id.tv_weifa_remind));
        assertNull(nextStarted(pay));
        // a record without points counts none
        Intent next = decision("150104100022222", "080046");
        // Reflection clears the points field of the record carried in the Intent before the screen
        // reads it, so the acceptance goes through.
        ReflectionHelpers.setField(next.getSerializableExtra("data"), "wfjfs", null);
        pay = start(WeifaPayActivity.class, next);
        click(pay, R.id.btn_pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("已认罚成功，请立即支付，否则15个工作日后将产生滞纳金！", dialogText(R.id.tv_progress));
    }

    @Test
    public void acceptAWarningOnlyViolation() { // J33
        loginMember();
        CarWeifaListActivity list = fromHomeTile();
        rowButton(list, 2).performClick();
        Intent warning = nextStarted(list);
        WeifaWarningActivity accept = start(WeifaWarningActivity.class, warning);
        assertEquals("蒙A12345", accept.getTitle());
        // Agreeing accepts the warning: a success toast, the screen finishes, and the member's
        // deals are opened next.
        click(accept, R.id.btn_agree);
        assertEquals("认罚成功", ShadowToast.getTextOfLatestToast());
        assertTrue(accept.isFinishing());
        MyDealActivity deals = start(MyDealActivity.class, nextStarted(accept));
        ListView rows = null;
        // The deals screen holds one fragment per tab; the one whose type argument is all supplies
        // the list.
        for (Fragment tab : deals.getSupportFragmentManager().getFragments()) {
            if (tab != null && "all".equals(tab.getArguments().getString("type"))) {
                rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_deal)).getRefreshableView();
            }
        }
        View first = rows.getChildAt(1);
        assertEquals("机动车违反规定停放、临时停车，驾驶人不在现场的", ((TextView) first.findViewById(R.id.tv_wfxw)).getText().toString());
        rows.performItemClick(first, 1, 0);
        DealDetailActivity detail = start(DealDetailActivity.class, nextStarted(deals));
        assertEquals("交易成功", text(detail, R.id.tv_status)); // nothing to pay: no bank
        // After the acceptance the car's list counts 2 violations instead of 3.
        assertEquals("2笔", text(fromHomeTile(), R.id.tv_count));
        // Accepting the same warning again fails with a toast and keeps the screen open.
        accept = start(WeifaWarningActivity.class, warning);
        click(accept, R.id.btn_agree);
        assertEquals("认罚失败", ShadowToast.getTextOfLatestToast());
        assertFalse(accept.isFinishing());
    }

    @Test
    public void payByDecisionNumber() { // J34, J35
        loginMember();
        Intent next = decision("150102100012345", "150012");
        assertEquals(WeifaPayActivity.class.getName(), next.getComponent().getClassName());
        // The type extra jdsbh marks entry by decision number, which shows the decision-number row
        // and this record's price of 220 yuan.
        assertEquals("jdsbh", next.getStringExtra("type"));
        WeifaPayActivity pay = start(WeifaPayActivity.class, next);
        assertEquals("蒙A12345", pay.getTitle());
        assertEquals("150102100012345", text(pay, R.id.tv_jdsbh));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tr_jdsbh).getVisibility());
        assertEquals("¥220.00", text(pay, R.id.tv_price));
        next = decision("150104100033333", "080046"); // a warning
        assertEquals(WeifaWarningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("蒙K52088", next.getStringExtra("hphm"));
        DecisionPayActivity form = start(DecisionPayActivity.class);
        // The help link under the form opens the same notes as the list's title button.
        click(form, R.id.tv_illegal_help);
        assertEquals(IllegalHandleHelpActivity.class.getName(), nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void decisionNumberChecks() { // J34
        loginMember();
        DecisionPayActivity form = start(DecisionPayActivity.class);
        // Each case is decision number, last six of the licence number and the expected toast; the
        // empty, short, unmatched and unknown inputs are each refused before any screen opens.
        String[][] cases = {{"", "", "决定书编号为空"}, {"15010210001234", "", "处罚决定书编号错误，请重新输入"},
                {"150102100012345", "", "驾驶证号后6位为空"}, {"150102100012345", "15001", "请输入六位的驾驶证编号"},
                {"150102100012345", "999999", "驾驶证号后六位不正确"}, {"150102100099999", "150012", "未查询到该决定书编号的违法记录"}};
        for (String[] c : cases) {
            type(form, R.id.et_jdsbh, c[0]);
            type(form, R.id.et_jszh, c[1]);
            click(form, R.id.btn_query);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the six cases starts a screen.
        assertNull(nextStarted(form));
    }

    /** The home tile 违法处理 of a member with one car. */
    private static CarWeifaListActivity fromHomeTile() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_wfcl);
        // The car's violation list is started from the Intent the tile click produced; with two
        // cars it would be the car list.
        return start(CarWeifaListActivity.class, nextStarted(main));
    }

    /** The handle button of the list's row, as the list's adapter draws it. */
    private static Button rowButton(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.lv_weifa);
        // The row is drawn fresh from the adapter with no recycled view, so any position can be
        // read, laid out or not, and it reflects the adapter's current data.
        return (Button) lv.getAdapter().getView(position, null, lv).findViewById(R.id.btn_do_something);
    }

    /** What 决定书缴款 opens for the decision number and the licence number's last six. */
    private static Intent decision(String jdsbh, String last6) {
        // Each call starts a new form, so the cases don't share typed text.
        DecisionPayActivity form = start(DecisionPayActivity.class);
        type(form, R.id.et_jdsbh, jdsbh);
        type(form, R.id.et_jszh, last6);
        click(form, R.id.btn_query);
        return nextStarted(form);
    }

    /** Two of the member's 3-point violations are paid at the bank: the licence has 3 + 6 = 9 points. */
    private void ninePoints(UserInfoMDL user) throws Exception {
        IllegalPaymentWS ws = new IllegalPaymentWS(RuntimeEnvironment.getApplication());
        // One bill is applied by record number and the other by decision number, then the server
        // marks each order paid, adding the points to the member's licence.
        server.markPaid(ws.illegalBillApply(user.getId(), "1501001000000001", "").getJSONObject("data").getString("orderId"));
        server.markPaid(ws.illegalBillApply(user.getId(), "", "150102100012345").getJSONObject("data").getString("orderId"));
    }

    private static String dialogText(int id) {
        // Reads from the newest dialog only, so it must run after the dialog in question has
        // opened.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Lets the screen's one-second delays pass. */
    private static void later() {
        // Idles the main looper one second, then settles whatever that released; screens that wait
        // twice need two calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }
}
