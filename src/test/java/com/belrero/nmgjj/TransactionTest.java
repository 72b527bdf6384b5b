/*
 * Tests the payment result and the member's transaction list and detail screens, each after
 * logging a member in. One test walks a fine from the decision form through the pay screen into
 * the bank page, marks the order paid on the server and checks the detail screen that completion
 * opens. The list tests find a tab's ListView by the fragment's "type" argument and load the next
 * page with a simulated upward drag. Row 0 of a list is a header and the last row is the load-more
 * footer, so data rows sit at positions 1 to count - 2.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The payment result, my transactions and their details (J36, J37). */
public class TransactionTest extends AppTestBase {

    @Test
    public void paidAtTheBankThenDone() { // J36
        loginMember();
        DecisionPayActivity form = start(DecisionPayActivity.class);
        type(form, R.id.et_jdsbh, "150102100012345"); // 200 yuan fine, 20 yuan late fee
        type(form, R.id.et_jszh, "150012");
        click(form, R.id.btn_query);
        WeifaPayActivity pay = start(WeifaPayActivity.class, nextStarted(form));
        click(pay, R.id.btn_pay);
        Intent bank = nextStarted(pay);
        PayWebViewActivity page = start(PayWebViewActivity.class, bank);
        // Back on the bank page asks for confirmation instead of leaving at once.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("未完成支付，请立即支付，否则会产生滞纳金！", dialogText(R.id.base_tv_dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.base_btn_dialog_left).performClick(); // 取消
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        // The pay screen passes the order id in the intent, and the server must know that id for
        // markPaid to return true.
        String orderId = bank.getStringExtra("orderId");
        assertTrue(server.markPaid(orderId));
        // With the order marked paid, confirming completion finishes the page and opens the detail
        // screen.
        page.getRightButton().performClick(); // 完成
        ShadowDialog.getLatestDialog().findViewById(R.id.base_btn_dialog_right).performClick(); // 确定
        settle();
        assertTrue(page.isFinishing());
        DealDetailActivity detail = start(DealDetailActivity.class, nextStarted(page));
        assertEquals("交易记录详情", detail.getTitle());
        assertEquals(orderId, text(detail, R.id.tv_order_id));
        assertEquals("交易成功", text(detail, R.id.tv_status));
        assertEquals("￥200", text(detail, R.id.tv_fkje));
        assertEquals("￥20", text(detail, R.id.tv_znj));
        // Total 220 = fine 200 + late fee 20.
        assertEquals("￥220", text(detail, R.id.tv_amount));
        assertEquals("小型汽车", text(detail, R.id.tv_hpzl));
    }

    @Test
    public void theBanksReturnPageOpensMyTransactions() { // J36
        loginMember();
        PayWebViewActivity page = start(PayWebViewActivity.class);
        WebView wv = (WebView) page.findViewById(R.id.webtrafficnews);
        // The bank's return URL is intercepted: the method returns true and opens MyDealActivity
        // instead of loading the page.
        assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1/ccb/return#?1&ORDERID=2024&STATUS=1"));
        assertEquals(MyDealActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachStatusOfMyTransactions() { // J36, J37
        loginMember();
        MyDealActivity deals = start(MyDealActivity.class);
        // Loads the second page so that all 11 rows exist.
        ListView rows = pullUp(deals, "all");
        List<String> status = new ArrayList<>(), hint = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Positions 1 to 11 are data rows after the header, and i - 1 is the row's data index.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i - 1);
            DealDetailActivity detail = start(DealDetailActivity.class, nextStarted(deals));
            status.add(text(detail, R.id.tv_status));
            // Hidden hints are stored as "", so hint stays index-aligned with status.
            hint.add(detail.findViewById(R.id.ll_trip).getVisibility() == View.VISIBLE ? text(detail, R.id.tv_trip) : "");
            if (i == 4) {
                // The fourth row carries a late fee of 12.5.
                assertEquals("￥12.5", text(detail, R.id.tv_znj));
            }
        }
        assertEquals(Arrays.asList("处理中", "处理中", "交易失败", "交易失败", "退款中", "退款成功",
                "交易成功", "交易成功", "交易成功", "交易成功", "交易成功"), status);
        assertEquals("交易确认中，将在24小时内完成交易", hint.get(1));
        assertEquals("退款中，系统将在15个工作日内将退款金额100元退还到扣款账号中，请注意查收！", hint.get(4));
        assertEquals("退款成功，系统已在2024-09-03 09:10:00将退款金额200元退还到扣款账号中，请查收", hint.get(5));
        // Rows 1, 3 and 7 show no hint, so their joined text is empty.
        assertEquals("", hint.get(0) + hint.get(2) + hint.get(6));
        // Started without extras, the detail screen cannot load and shows an error toast.
        start(DealDetailActivity.class);
        assertEquals("获取交易详情失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fourTabsAndPaging() { // J37
        loginMember();
        MyDealActivity deals = start(MyDealActivity.class);
        assertEquals("我的交易", deals.getTitle());
        ListView all = rows(deals, "all");
        // The first page holds 10 rows, and a visible footer means more pages exist.
        assertEquals(10, all.getAdapter().getCount() - 2);
        assertEquals(View.VISIBLE, footer(all).getVisibility());
        pullUp(deals, "all");
        // The second page adds one row and the footer is hidden.
        assertEquals(11, all.getAdapter().getCount() - 2);
        assertEquals("2024-04-10 09:30:00", rowText(all, 11, R.id.tv_create_time));
        assertEquals(View.GONE, footer(all).getVisibility());
        String[] tabs = {"complete", "processing", "expired"};
        int[] buttons = {R.id.rb_comple, R.id.rb_processing, R.id.rb_expired};
        int[] counts = {6, 3, 2};
        // Tab button t moves the pager to page t + 1, because page 0 is "all". The counts 6 + 3 +
        // 2 add up to the 11 rows of "all".
        for (int t = 0; t < 3; t++) {
            click(deals, buttons[t]);
            assertEquals(t + 1, ((android.support.v4.view.ViewPager) deals.findViewById(R.id.vp_my_deal)).getCurrentItem());
            ListView tab = rows(deals, tabs[t]);
            assertEquals(counts[t], tab.getAdapter().getCount() - 2);
            assertEquals(View.GONE, footer(tab).getVisibility());
        }
        assertEquals("￥212.5", rowText(rows(deals, "expired"), 2, R.id.tv_amount));
    }

    /** The rows of the tab (a header row first, the "load more" row last). */
    private static ListView rows(MyDealActivity deals, String type) {
        for (Fragment tab : deals.getSupportFragmentManager().getFragments()) {
            // Null entries in the fragment list are skipped before their arguments are read.
            if (tab != null && type.equals(tab.getArguments().getString("type"))) {
                return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_deal)).getRefreshableView();
            }
        }
        return null;
    }

    /**
     * getView builds a fresh view for the last position. Its child 0 is the load-more content,
     * whose visibility shows whether more pages remain.
     */
    private static View footer(ListView rows) {
        return ((android.view.ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)).getChildAt(0);
    }

    /**
     * Position counts the header as 0, so data row n is at position n.
     */
    private static String rowText(ListView rows, int position, int id) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    /** Scrolls the tab to its end and drags it up, as a finger loads the next page. */
    private static ListView pullUp(MyDealActivity deals, String type) {
        ListView rows = rows(deals, type);
        View list = (View) rows.getParent();
        // Selects the last data row so the list sits at its end. The 100 ms idle lets that take
        // effect before the drag.
        rows.setSelection(rows.getAdapter().getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the height and makes ten moves of 8% each, so it ends at 10%.
        // For a height of 1000, y goes from 900 to 100.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            y -= list.getHeight() * 0.08f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 20 ms after the last move, at t + 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        // The one-second idle and settle() let the page load finish before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return rows;
    }

    /**
     * Reads a TextView from the dialog Robolectric recorded last.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
