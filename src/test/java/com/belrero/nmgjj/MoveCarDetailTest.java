/*
 * Drives the move-car request's detail screen end to end: each test logs a member in, files a
 * request for a plate through the web-service client, taps the home tile and opens the detail
 * screen that the tile starts. The main looper's clock is then advanced with idle, so the
 * countdown and the time-based progress messages can be checked. The request's record is read back
 * from the server through the same client to see which entry type each action wrote. openRequest
 * sets memberId, moveCarId and main, and detailJson, lastType and assertTileOpensForm read them,
 * so openRequest must run first in every test.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.webserver.VehicleBusinessWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J42 and J43: the move-car request's detail screen and its message history. */
public class MoveCarDetailTest extends AppTestBase {

    /**
     * Set by openRequest and used afterwards to query the server about this request.
     */
    private String memberId;
    private String moveCarId;
    /**
     * The home screen opened by openRequest, kept so that its tile can be tapped again once the
     * request is over.
     */
    private MainActivity main;

    @Test
    public void homeTileOpensTodaysRequestUrgeThenComplete() throws Exception {
        MoveCarDetailActivity detail = openRequest("蒙B67890");
        // Right after opening, the countdown reads 00:14:xx; advancing the clock 15 minutes below
        // brings it to 00:00:00.
        assertTrue(text(detail, R.id.tv_count_down).startsWith("00:14:"));
        assertTrue(text(detail, R.id.tv_move_message).startsWith("挪车短信息已发送给车主(蒙B67890)，请耐心等待！"));

        // Once the countdown has run out, the progress line asks whether the owner has moved and
        // offers the urge button.
        idle(Duration.ofMinutes(15));
        assertEquals("00:00:00", text(detail, R.id.tv_count_down));
        assertEquals("对方车主是否已挪车？若仍未挪车，可点击【催对方挪车】，继续提醒对方车主挪车", text(detail, R.id.tv_progress));
        click(detail, R.id.btn_urge);
        assertEquals("已再次向车主(蒙B67890)发送催办信息，请耐心等待！", text(detail, R.id.tv_progress));
        // The first message went out when the request was filed, and the urge sends the second,
        // which is why its text starts as a renewed reminder.
        assertEquals(2, server.smsTo("13904720002").size());
        assertTrue(server.smsTo("13904720002").get(1).startsWith("【内蒙古交警】再次提醒："));

        // 15 + 25 = 40 minutes since the request, so the progress line reports more than 40
        // minutes and the unfinished button is shown.
        idle(Duration.ofMinutes(25));
        assertEquals("此次挪车时长已超过40分钟！", text(detail, R.id.tv_progress));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_unfinished).getVisibility());
        click(detail, R.id.btn_complete);
        assertEquals("感谢您使用内蒙古交警一键挪车服务", ShadowToast.getTextOfLatestToast());
        // The screen finishes only after a short delay following the toast, so the clock is
        // advanced a second before isFinishing is checked.
        idle(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());
        assertEquals("3", lastType());
        assertTileOpensForm();
    }

    @Test
    public void thirtyMinutesWithoutUrgeThenUnfinished() throws Exception {
        MoveCarDetailActivity detail = openRequest("蒙B67890");
        // Without an urge, the progress line changes at 30 minutes instead of the 40 reached in
        // the test above.
        idle(Duration.ofMinutes(30));
        assertEquals("此次挪车时长已超过30分钟！", text(detail, R.id.tv_progress));
        click(detail, R.id.btn_unfinished);
        assertEquals("感谢您使用内蒙古交警一键挪车服务", ShadowToast.getTextOfLatestToast());
        // Marking the request unfinished records the same type, 2, as a cancel does.
        assertEquals("2", lastType());
    }

    @Test
    public void cancelFromTheRightButton() throws Exception {
        MoveCarDetailActivity detail = openRequest("蒙B67890");
        // The title bar's right button asks for confirmation first; the dialog's right button
        // confirms the cancel.
        click(detail, R.id.base_btn_right);
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.base_tv_dialog_msg);
        assertEquals("您确定要取消挪车吗？", question.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.base_btn_dialog_right).performClick();
        settle();
        assertEquals("感谢您使用内蒙古交警一键挪车服务", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(1));
        assertTrue(detail.isFinishing());
        assertEquals("2", lastType());
        assertTileOpensForm();
    }

    @Test
    public void failedNoticeIsSentAgain() throws Exception {
        MoveCarDetailActivity detail = openRequest("蒙A99999"); // no owner's phone on record
        assertEquals("非常抱歉挪车短信发送失败，请重新再试。", text(detail, R.id.tv_move_message));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_retry).getVisibility());
        click(detail, R.id.btn_retry);
        // The retry adds a second entry to the request's history, but the notice fails again
        // because the plate still has no owner's phone.
        assertEquals(2, detailJson().getJSONArray("moveCarDetails").length());
        assertEquals("非常抱歉挪车短信发送失败，请重新再试。", text(detail, R.id.tv_move_message));
    }

    @Test
    public void refusedReplies() {
        MoveCarDetailActivity detail = openRequest("蒙B67890");
        // Cancelled meanwhile from another phone: the screen's action is refused and it stays.
        new VehicleBusinessWS(detail).fetchMoveCarUpdateDetail(memberId, moveCarId, "2");
        // The server has already closed the request with type 2, so it refuses this completion.
        click(detail, R.id.btn_complete);
        assertEquals("该挪车申请已结束", ShadowToast.getTextOfLatestToast());
        // The same one-second wait that closes the screen after a successful action shows that it
        // stays open after the refusal.
        idle(Duration.ofSeconds(1));
        assertFalse(detail.isFinishing());

        // An id the server does not know: the detail screen reports the request as missing.
        Intent unknown = new Intent(detail, MoveCarDetailActivity.class).putExtra("moveCarId", "999999");
        start(MoveCarDetailActivity.class, unknown);
        assertEquals("挪车申请不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageHistoryOpensFromTheMessageRow() {
        MoveCarDetailActivity detail = openRequest("蒙B67890");
        // The clock is advanced one minute; the history's progress line is then compared with the
        // detail's countdown at that same moment.
        idle(Duration.ofMinutes(1));
        click(detail, R.id.rl_message);
        Intent next = nextStarted(detail);
        assertEquals(MoveCarMessageActivity.class.getName(), next.getComponent().getClassName());
        MoveCarMessageActivity history = start(MoveCarMessageActivity.class, next);
        assertEquals("挪车请求进度提醒 " + text(detail, R.id.tv_count_down), text(history, R.id.tv_progress));
        // The history shows the notice with an ASCII exclamation mark, while the detail screen
        // uses the full-width one.
        assertEquals("挪车短信息已发送给车主(蒙B67890)，请耐心等待!", text(history, R.id.tv_message_detail));
        ListView list = history.findViewById(R.id.lv_message);
        assertEquals(1, list.getCount());
        // The single row starts with the notice, and the row's text continues directly after it,
        // beginning with "20".
        assertTrue(screenText(list).startsWith("挪车短信息已发送给车主(蒙B67890)，请耐心等待!20"));
    }

    /** The member asked for the plate's owner to move a moment ago; the home tile opens that request. */
    private MoveCarDetailActivity openRequest(String plate) {
        memberId = loginMember().getId();
        main = start(MainActivity.class);
        // The request is filed straight through the client before the tile is tapped, so the tile
        // finds an open request and starts the detail screen instead of the form.
        new VehicleBusinessWS(main).applyMoveCar(memberId, plate, "02", "新华大街", "");
        click(main, R.id.ll_yjnc);
        Intent next = nextStarted(main);
        assertEquals(MoveCarDetailActivity.class.getName(), next.getComponent().getClassName());
        // The request's id comes from the tile's intent and is kept for the later server queries.
        moveCarId = next.getStringExtra("moveCarId");
        assertEquals(memberId, next.getStringExtra("memberId"));
        return start(MoveCarDetailActivity.class, next);
    }

    private JSONObject detailJson() throws Exception {
        // The request's record is the first element of the reply's data array.
        return new VehicleBusinessWS(main).fetchMoveCarDetail(memberId, moveCarId).getJSONArray("data").getJSONObject(0);
    }

    /** The type of the request's newest entry on the server: 2 cancelled, 3 moved. */
    private String lastType() throws Exception {
        JSONArray details = detailJson().getJSONArray("moveCarDetails");
        // The last element of moveCarDetails is taken as the newest entry.
        return details.getJSONObject(details.length() - 1).getString("type");
    }

    /** The home tile opens the form again once the request is over. */
    private void assertTileOpensForm() {
        // With the request ended, the same tile must start the empty form again.
        click(main, R.id.ll_yjnc);
        assertEquals(OneKeyMoveCarActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static void idle(Duration duration) {
        // idleFor advances the main looper's clock and runs the tasks that fall due; settle runs
        // whatever those tasks post afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }
}
