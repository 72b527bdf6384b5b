/*
 * Runs the police material screens end to end. A material is created through the file and police
 * web services, then opened from the list tabs into its detail, submitted, edited again after
 * rejection, reviewed by an approver, and its photos viewed. The officer and approver accounts and
 * the row, tab and photo helpers come from MaterialUploadTest. Each screen is started from the
 * intent the previous one launched. Static state in BitmapUtil and Constants.status is reset
 * before every test, because screens leave selected bitmaps and the last review status there.
 */
package com.belrero.nmgjj;

import static com.belrero.nmgjj.MaterialUploadTest.APPROVER;
import static com.belrero.nmgjj.MaterialUploadTest.OFFICER;
import static com.belrero.nmgjj.MaterialUploadTest.loginPolice;
import static com.belrero.nmgjj.MaterialUploadTest.openRow;
import static com.belrero.nmgjj.MaterialUploadTest.pickPhoto;
import static com.belrero.nmgjj.MaterialUploadTest.screen;
import static com.belrero.nmgjj.MaterialUploadTest.tab;
import static com.belrero.nmgjj.MaterialUploadTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.webserver.FileBusinessWS;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.nmgjj.widget.HorizontalListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** J63-J66: material detail and its actions, the approval queue, the review, the photo viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialReviewTest extends AppTestBase {

    /**
     * Title of a material the server already holds as pending. The review tests address it as m1.
     */
    private static final String PENDING = "新华大街早高峰拥堵";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The selected-photo lists and Constants.status are static, so without this reset one test's
     * photos or review status would carry into the next.
     */
    @Before
    public void clearShared() {
        BitmapUtil.tempSelectBitmap.clear();
        BitmapUtil.selectBitmapSize.clear();
        Constants.status = "";
    }

    /** The officer's material with two photos, sent to the server as the edit and preview screens send it. */
    private String officerMaterial(String title, String status) throws Exception {
        // Two 40x30 bitmaps in different solid colours give two distinct encoded photos. Native
        // graphics mode makes eraseColor and the encoding work on real pixels.
        String[] photos = new String[2];
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(i == 0 ? 0xff3366cc : 0xffcc3333);
            photos[i] = new BitmapUtil().encodeBitmap(b);
        }
        // Both encoded photos go up in one call joined by #. The URLs that come back are passed on
        // joined by commas.
        JSONArray urls = new FileBusinessWS(app).uploadPhotos("p2", "13947100020", "53#53", photos[0] + "#" + photos[1])
                .getJSONObject("data").getJSONArray("url");
        // Status 0 gives a draft that can still be submitted, and status 1 gives a material
        // waiting in the pending tab. The returned mid is what review() takes.
        return new PoliceBusinessWS(app).uploadMaterial(OFFICER, title, "3", status, "9600", "0", "积水约二十厘米。", "4800,4800",
                urls.getString(0) + "," + urls.getString(1), "", "", "", "").getJSONObject("data").getString("mid");
    }

    /** The approver's verdict sent to the server as the review screen sends it. */
    private void review(String mid, String status, String context) {
        // Status 0 rejects, putting the material under the rejected tab, and status 1 takes it out
        // of the pending state.
        new PoliceBusinessWS(app).reviewMaterialDetail(mid, APPROVER, status, context);
    }

    /** The officer's 已驳回 tab → the row → its detail. */
    private static MaterialDetailActivity rejectedDetail(String title) {
        loginPolice(OFFICER);
        UploadMatterActrivity list = start(UploadMatterActrivity.class);
        tab(list, R.id.rb_turn_down);
        return detail(list, title);
    }

    private static MaterialDetailActivity detail(Activity list, String title) {
        return start(MaterialDetailActivity.class, openRow(list, title));
    }

    @Test
    public void j63DraftDetailSubmit() throws Exception {
        loginPolice(OFFICER);
        officerMaterial("锡林南路积水", "0");
        Intent row = openRow(start(UploadMatterActrivity.class), "锡林南路积水");
        // AsyncTasks are held in this list instead of run, so the detail screen starts without its
        // data and the submit tap meets an empty material.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // 提交 is tapped before the detail has come
        MaterialDetailActivity d = start(MaterialDetailActivity.class, row);
        click(d, R.id.btn_submit);
        assertEquals("找不到对应素材", toast());
        // Direct execution is restored before the held tasks run, so any task they start also runs
        // at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        settle();
        assertEquals("锡林南路积水", text(d, R.id.tv_title));
        assertEquals("道路拥堵", text(d, R.id.tv_type));
        assertEquals("(共2张图片)", text(d, R.id.tv_photo_count));
        // A draft has no review record yet, so the status block is hidden.
        assertEquals("暂无审批数据！", text(d, R.id.tv_context));
        assertEquals(View.GONE, d.findViewById(R.id.ll_status).getVisibility());
        click(d, R.id.btn_submit);
        assertEquals("提交成功", toast());
        assertTrue(d.isFinishing());
        UploadMatterActrivity list = start(UploadMatterActrivity.class);
        // After submitting, the list opens on page 1, where the material now shows as pending.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.vp_matter)).getCurrentItem());
        assertTrue(screen(list).contains("待审\n锡林南路积水"));
    }

    @Test
    public void j63RejectedDetailEditAgain() throws Exception {
        // Submitted as pending and then rejected with a comment, so the material shows under the
        // rejected tab.
        review(officerMaterial("锡林南路积水", "1"), "0", "请补充现场照片");
        MaterialDetailActivity d = rejectedDetail("锡林南路积水");
        assertEquals("驳回", text(d, R.id.tv_status));
        assertEquals("王建国", text(d, R.id.tv_name));
        assertEquals("请补充现场照片", text(d, R.id.tv_context));
        // A rejected material cannot be resubmitted from its detail; only edit-again is offered.
        assertEquals(View.GONE, d.findViewById(R.id.btn_submit).getVisibility());
        click(d, R.id.tv_more_context);
        String records = screen(start(MaterialReviewDetialActivity.class, nextStarted(d)));
        assertTrue(records, records.contains("审核记录") && records.contains("王建国") && records.contains("审核意见：\n请补充现场照片"));
        click(d, R.id.btn_edit_again);
        // Edit-again is started for a result with request code 1. The edit screen runs separately
        // here, so its result is handed back to the detail by hand below.
        ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        MaterialEditActivity e = start(MaterialEditActivity.class, edit.intent);
        assertEquals("锡林南路积水", text(e, R.id.et_title));
        assertEquals("道路拥堵", text(e, R.id.tv_material_type));
        assertEquals(3, ((GridView) e.findViewById(R.id.gv_photos)).getAdapter().getCount());
        type(e, R.id.et_title, "锡林南路积水(补拍)");
        click(e, R.id.btn_save);
        assertEquals("保存成功", toast());
        // Delivering the edit's result code closes the detail. The list then shows the retitled
        // material as new again.
        shadowOf(d).receiveResult(edit.intent, shadowOf(e).getResultCode(), null);
        assertTrue(d.isFinishing());
        assertTrue(screen(start(UploadMatterActrivity.class)).contains("新增\n锡林南路积水(补拍)"));
    }

    @Test
    public void j62EditAgainPreviewUpdate() throws Exception {
        review("m1", "0", "请补充现场照片");
        MaterialDetailActivity d = rejectedDetail(PENDING);
        click(d, R.id.btn_edit_again);
        ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        MaterialEditActivity e = start(MaterialEditActivity.class, edit.intent);
        pickPhoto(e, 0xff33cc66);
        click(e, R.id.btn_preview_submit);
        Intent next = nextStarted(e);
        // The preview forwards its result, so the detail receives the preview's result code under
        // the edit request.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        MaterialPreviewActivity p = start(MaterialPreviewActivity.class, next);
        // The edit screen passes its one picked photo to the preview, which counts one image.
        assertEquals("(共1张图片)", text(p, R.id.tv_photo_count));
        click(p, R.id.btn_submit);
        assertEquals("更新成功", toast());
        shadowOf(d).receiveResult(edit.intent, shadowOf(p).getResultCode(), null);
        assertTrue(d.isFinishing());
        UploadMatterActrivity list = start(UploadMatterActrivity.class);
        tab(list, R.id.rb_pending_trial);
        assertTrue(screen(list).contains("待审\n" + PENDING));
    }

    @Test
    public void j64ApprovalQueue() {
        loginPolice(APPROVER);
        MatterApprovalActrivity queue = start(MatterApprovalActrivity.class);
        assertTrue(screen(queue).contains("待审\n" + PENDING));
        assertFalse(screen(queue).contains("文明交通宣传活动"));
        tab(queue, R.id.rb_turn_down);
        assertFalse(screen(queue).contains(PENDING));
        tab(queue, R.id.rb_pass);
        assertTrue(screen(queue).contains("通过\n文明交通宣传活动"));
        tab(queue, R.id.rb_pending_trial);
        Intent row = openRow(queue, PENDING);
        // Rows opened from the approval queue carry type 1 and the approval flag set.
        assertEquals("1", row.getStringExtra("type"));
        assertTrue(row.getBooleanExtra("approval", false));
    }

    /** Approver: queue → 待审 row → detail → 审核. */
    private MaterialReviewActivity openReview() {
        loginPolice(APPROVER);
        MaterialDetailActivity d = detail(start(MatterApprovalActrivity.class), PENDING);
        // The audit panel shows for the approver opening a pending row. Tapping it closes the
        // detail and opens the review screen.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_audit).getVisibility());
        assertEquals("李明", text(d, R.id.tv_policemenName));
        click(d, R.id.btn_audit);
        assertTrue(d.isFinishing());
        return start(MaterialReviewActivity.class, nextStarted(d));
    }

    @Test
    public void j65ReviewPass() {
        review("m1", "0", "请补充现场照片");
        // Updating with status 1 puts m1 back in the queue and keeps the earlier rejection, which
        // the review screen lists as history.
        new PoliceBusinessWS(app).updateMaterial("m1", OFFICER, PENDING, "3", "1", "0", "0", "已补充。", "", "", "", "", "", "");
        MaterialReviewActivity r = openReview();
        assertTrue(screen(r).contains("驳回\n审核民警：\n王建国\n审核意见：\n请补充现场照片"));
        click(r, R.id.rb_pass);
        type(r, R.id.et_content, "内容清楚，同意。");
        click(r, R.id.btn_review);
        assertEquals("提交成功", toast());
        // A pass leaves Constants.status at 3, which is why clearShared resets it.
        assertEquals("3", Constants.status);
        assertTrue(r.isFinishing());
        MatterApprovalActrivity queue = start(MatterApprovalActrivity.class);
        assertFalse(screen(queue).contains(PENDING));
        tab(queue, R.id.rb_pass);
        assertTrue(screen(queue).contains(PENDING));
    }

    @Test
    public void j65ReviewErrors() {
        MaterialReviewActivity r = openReview();
        click(r, R.id.btn_review);
        assertEquals("请选择审核状态！", toast());
        click(r, R.id.rb_turn_down);
        // A comment of spaces only counts as no comment.
        type(r, R.id.et_content, "  ");
        click(r, R.id.btn_review);
        assertEquals("请输入审核意见！", toast());
        // The material is approved on the server after the screen opened, so the server refuses
        // this review and the screen stays open.
        review("m1", "1", "同意");
        type(r, R.id.et_content, "照片不清晰");
        click(r, R.id.btn_review);
        assertEquals("该素材不在待审状态", toast());
        assertFalse(r.isFinishing());
    }

    @Test
    public void j66PhotoViewer() throws Exception {
        loginPolice(OFFICER);
        officerMaterial("锡林南路积水", "1");
        UploadMatterActrivity list = start(UploadMatterActrivity.class);
        tab(list, R.id.rb_pending_trial);
        MaterialDetailActivity d = detail(list, "锡林南路积水");
        ((HorizontalListView) d.findViewById(R.id.hlv_photo)).performItemClick(null, 1, 1);
        ReportGalleryActivity g = start(ReportGalleryActivity.class, nextStarted(d));
        assertEquals("剩余2/2", text(g, R.id.tv_delete_state));
        ViewPager pager = (ViewPager) g.findViewById(R.id.vp_show_report_pic);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are spaced by the value10 dimension in pixels.
        assertEquals(g.getResources().getDimensionPixelSize(R.dimen.value10), pager.getPageMargin());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, g.getRightButton().getVisibility());
        click(g, R.id.btn_delete_finished);
        assertTrue(g.isFinishing());

        // The editor's own photos open with 删除; the grid shows what is left on return.
        MaterialEditActivity edit = MaterialUploadTest.newMaterial(list, "锡林南路积水");
        pickPhoto(edit, 0xffcc3333);
        GridView grid = (GridView) edit.findViewById(R.id.gv_photos);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        g = start(ReportGalleryActivity.class, nextStarted(edit));
        assertEquals("删除", g.getRightButton().getText().toString());
        g.getRightButton().performClick();
        // The dialog's right button confirms the deletion, leaving one page.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_btn_dialog_right).performClick();
        assertEquals(1, ((ViewPager) g.findViewById(R.id.vp_show_report_pic)).getAdapter().getCount());
        click(g, R.id.btn_delete_finished);
        // MaterialUploadTest.editor is the editor's controller. Restarting it refreshes the grid,
        // which drops from three cells to two after the deletion.
        MaterialUploadTest.editor.stop().restart().start().resume();
        settle();
        assertEquals(2, grid.getAdapter().getCount());
    }
}
