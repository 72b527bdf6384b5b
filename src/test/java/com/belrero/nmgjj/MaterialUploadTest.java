/*
 * Robolectric tests that drive the police material screens end to end: which screen the material
 * entry opens for each officer, the my-materials list filtered by status tabs, and the editor's
 * save, preview-and-submit and validation paths. Officers are logged in by calling the police web
 * service directly and storing the parsed user, so no login screen runs. The static helpers play
 * the user's part: tapping grid cells and dialog rows, answering permission requests, feeding a
 * gallery result through a fake MediaStore provider, and letting the view pager finish its scroll.
 * The static photo lists and the static editor controller outlive a single test, which is why
 * clearShared runs before each one.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.MaterialListMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.PoliceBusinessWS;
import com.belrero.nmgjj.widget.HorizontalListView;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/** J60-J62: the material area's entry, my materials by status, creating and editing a material. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialUploadTest extends AppTestBase {

    static final String APPROVER = "150102198001010011";
    static final String OFFICER = "150104199002020022";

    /** The photo lists and the tab to jump to are static: the screens that clear them are not destroyed between tests. */
    @Before
    public void clearShared() {
        BitmapUtil.tempSelectBitmap.clear();
        BitmapUtil.selectBitmapSize.clear();
        Constants.status = "";
    }

    /** Logs an officer in as PoliceLoginActivity stores him (password 123456). */
    static void loginPolice(String idCard) {
        // The login call returns its JSON reply directly, so the user is stored before this method
        // returns; the password is sent as the MD5 of 123456.
        NmgJJApplication.setUserInfo(JsonUtil.fromJson(new PoliceBusinessWS(RuntimeEnvironment.getApplication())
                .policemenLogin(idCard, StringUtils.md5("123456")), UserInfoMDL.class));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Grants what the activity asked for last, as the user taps 允许. */
    static void grant(Activity activity) {
        // The pending request is read from the shadow; granting its permissions on the application
        // makes later permission checks by the activity pass.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        // The reply carries one GRANTED result, so only the first requested permission is reported
        // granted to the activity, even though every requested one was granted on the application
        // above.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // dispatchRequestPermissionsResult is a hidden framework method, called by reflection so
        // the reply reaches onRequestPermissionsResult the same way an answer from the system
        // dialog does.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, req.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** Taps the camera cell and 从相册选择; the gallery answers with a picture it holds in a file. */
    static void pickPhoto(MaterialEditActivity edit, int color) throws Exception {
        GridView grid = (GridView) edit.findViewById(R.id.gv_photos);
        // The add-photo cell is the grid's last cell: with no photos the count is 1 and index 0 is
        // tapped, after one photo the count is 2 and index 1 is tapped.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_btn_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // One file per color, so a second pick in the same test does not overwrite the first
        // picture.
        File file = new File(edit.getCacheDir(), "photo" + color + ".jpg");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        OutputStream os = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
        // The provider answers every query with this single row, whose DATA column is the file's
        // path, so resolving the picked MediaStore Uri to a path yields the file just written;
        // each pick registers a provider with its own row.
        final MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        row.addRow(new Object[]{file.getPath()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return row; }
            public String getType(Uri u) { return "image/jpeg"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The id segment is the color's low byte, e.g. 0xff3366cc & 0xff = 0xcc = 204, giving a
        // Uri ending in /204; the provider ignores it.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(color & 0xff));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Real time passes here, so work the result started away from the main looper gets 100 ms
        // before settle drains the main queue.
        Thread.sleep(100);
        settle();
    }

    /** Picks the type with the given name in the list dialog of 素材类型. */
    static void chooseType(MaterialEditActivity edit, String name) {
        click(edit, R.id.tv_material_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_list);
        // The loop does not stop at a match, so every row whose text equals the name is clicked; a
        // row's text is the string form of the adapter's item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** The texts the screen shows now (pages of a pager that are off screen are skipped). */
    static String screen(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** Taps a tab of a material list screen and lets the pager move. */
    static void tab(Activity activity, int id) {
        click(activity, id);
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor after each 20 ms step lets the pager's scroll animation advance, since
        // a ViewPager moves its pages in computeScroll during draw; 40 steps give 800 ms of looper
        // time.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(frame);
        }
        settle();
    }

    /** Taps the row with this title in the list the pager shows; returns the intent it starts. */
    static Intent openRow(Activity activity, String title) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_matter);
        // The page for the current item is read back from the adapter and its view searched, so
        // the row must be on the tab last shown by tab().
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The pull-to-refresh wrapper's inner ListView holds the adapter with the rows.
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.lv_deal)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not MaterialListMDL.ResultList are skipped; as in chooseType, every
            // row with the title is clicked.
            if (row instanceof MaterialListMDL.ResultList && title.equals(((MaterialListMDL.ResultList) row).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        return nextStarted(activity);
    }

    @Test
    public void j60EntryRouting() {
        // The approver's profile shows the upload entry but hides police registration.
        loginPolice(APPROVER);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_wode);
        assertEquals("王建国(警员)", text(main, R.id.tv_nickname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_upload_matter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_police_regist).getVisibility());
        // The same entry opens the approval screen for this user and the upload screen once the
        // officer is logged in, without restarting MainActivity, so the choice is made at click
        // time from the stored user.
        click(main, R.id.ll_upload_matter);
        assertEquals(MatterApprovalActrivity.class.getName(), nextStarted(main).getComponent().getClassName());
        loginPolice(OFFICER);
        click(main, R.id.ll_upload_matter);
        assertEquals(UploadMatterActrivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void j61MyMaterialsByStatus() {
        loginPolice(OFFICER);
        UploadMatterActrivity upload = start(UploadMatterActrivity.class);
        // Before any tab is tapped the pending material is not on screen.
        assertFalse(screen(upload).contains("新华大街早高峰拥堵"));
        tab(upload, R.id.rb_pending_trial);
        // A row reads status, title, time, then the 类型 and 大小 labels each followed by its value; a
        // size of 0 shows as 0B.
        assertTrue(screen(upload).contains("待审\n新华大街早高峰拥堵\n2025-05-22 08:20:00\n类型：\n道路拥堵\n大小：\n0B"));
        assertFalse(screen(upload).contains("文明交通宣传活动"));
        tab(upload, R.id.rb_pass);
        assertTrue(screen(upload).contains("通过\n文明交通宣传活动"));
        // A row opened from the 通过 tab passes type 3, approval false and the row's own ResultList
        // to the detail screen.
        Intent detail = openRow(upload, "文明交通宣传活动");
        assertEquals(MaterialDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("type"));
        assertFalse(detail.getBooleanExtra("approval", true));
        assertEquals("m2", ((MaterialListMDL.ResultList) detail.getSerializableExtra("item")).getMid());
    }

    /**
     * Kept so j62PreviewAndSubmit can drive the editor's lifecycle after it has finished; start
     * returns only the activity, so newMaterial builds through Robolectric instead.
     */
    static ActivityController<MaterialEditActivity> editor;

    /** A new material: title, type, description and a photo from the gallery. */
    static MaterialEditActivity newMaterial(Activity from, String title) throws Exception {
        // from serves only as the Intent's context; setup creates, starts and resumes the editor
        // like one opened from the list screen.
        editor = Robolectric.buildActivity(MaterialEditActivity.class, new Intent(from, MaterialEditActivity.class)).setup();
        settle();
        MaterialEditActivity edit = editor.get();
        type(edit, R.id.et_title, title);
        type(edit, R.id.et_content, "雨后锡林南路南向北积水约二十厘米。");
        chooseType(edit, "道路拥堵");
        pickPhoto(edit, 0xff3366cc);
        return edit;
    }

    @Test
    public void j62CreateAndSave() throws Exception {
        loginPolice(OFFICER);
        UploadMatterActrivity upload = start(UploadMatterActrivity.class);
        upload.getRightButton().performClick();
        MaterialEditActivity edit = start(MaterialEditActivity.class, nextStarted(upload));
        type(edit, R.id.et_title, "锡林南路积水");
        type(edit, R.id.et_content, "雨后锡林南路南向北积水约二十厘米。");
        // The counter is the description's length over its limit: the description has 17
        // characters including the closing 。, so it reads 17/400.
        assertEquals("17/400", text(edit, R.id.tv_count));
        chooseType(edit, "道路拥堵");
        assertEquals("道路拥堵", text(edit, R.id.tv_material_type));
        GridView grid = (GridView) edit.findViewById(R.id.gv_photos);
        // With no photos the only cell, index 0, is the add cell.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_btn_photo_camera).performClick();
        // The camera path asks for CAMERA first and, once that is granted, for
        // WRITE_EXTERNAL_STORAGE; the capture intent is started only after both answers.
        assertEquals(Manifest.permission.CAMERA, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        grant(edit);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        grant(edit);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrero.nmgjj.fileprovider", out.getAuthority());
        // The shot is written under Pictures/picture with the Uri's last segment as its name, the
        // file the editor reads back; the result carries no data because the picture is already in
        // that file.
        OutputStream shot = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/picture/" + out.getLastPathSegment()));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
        shot.close();
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Thread.sleep(100);
        settle();
        // One photo plus the add cell gives 2; the gallery pick below brings it to 3.
        assertEquals(2, grid.getAdapter().getCount());
        pickPhoto(edit, 0xff3366cc);
        assertEquals(3, grid.getAdapter().getCount());
        // Title, type and at least one photo are all set, so save succeeds and the editor
        // finishes.
        click(edit, R.id.btn_save);
        assertEquals("保存成功", toast());
        assertTrue(edit.isFinishing());
        // A fresh list screen shows the saved material with the status 新增.
        assertTrue(screen(start(UploadMatterActrivity.class)).contains("新增\n锡林南路积水"));
    }

    @Test
    public void j62PreviewAndSubmit() throws Exception {
        loginPolice(OFFICER);
        MaterialEditActivity edit = newMaterial(start(UploadMatterActrivity.class), "锡林南路积水");
        // A second photo makes 2, the count the preview shows.
        pickPhoto(edit, 0xffcc3333);
        // Preview-and-submit finishes the editor and starts the preview with its data.
        click(edit, R.id.btn_preview_submit);
        assertTrue(edit.isFinishing());
        MaterialPreviewActivity preview = start(MaterialPreviewActivity.class, nextStarted(edit));
        assertEquals("锡林南路积水", text(preview, R.id.tv_title));
        assertEquals("道路拥堵", text(preview, R.id.tv_type));
        assertEquals("(共2张图片)", text(preview, R.id.tv_photo_count));
        // The editor is destroyed only after the preview has read its fields, and before the
        // gallery's page count is checked.
        editor.pause().stop().destroy();
        ((HorizontalListView) preview.findViewById(R.id.hlv_photo)).performItemClick(null, 1, 1);
        // Tapping the second thumbnail opens the gallery holding both photos as pages.
        ReportGalleryActivity gallery = start(ReportGalleryActivity.class, nextStarted(preview));
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.vp_show_report_pic)).getAdapter().getCount());
        // Submitting sets RESULT_OK and closes the preview; the material then lists as 待审.
        click(preview, R.id.btn_submit);
        assertEquals("提交成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        assertTrue(screen(start(UploadMatterActrivity.class)).contains("待审\n锡林南路积水"));
    }

    @Test
    public void j62EditErrors() throws Exception {
        loginPolice(OFFICER);
        MaterialEditActivity edit = start(MaterialEditActivity.class);
        // The checks run in the order title empty, title length, type, photo; each step fixes one
        // field and meets the next error.
        click(edit, R.id.btn_save);
        assertEquals("标题不能为空", toast());
        // This title has 23 characters, over the limit of 20.
        type(edit, R.id.et_title, "锡林南路与新华大街交叉口南侧雨后积水严重请绕行");
        click(edit, R.id.btn_save);
        assertEquals("标题的最大长度不能超过20个字符", toast());
        type(edit, R.id.et_title, "锡林南路积水");
        // The type check guards preview-and-submit as well as save.
        click(edit, R.id.btn_preview_submit);
        assertEquals("请选择素材类型", toast());
        chooseType(edit, "道路拥堵");
        click(edit, R.id.btn_save);
        assertEquals("请至少上传一张图片", toast());
        pickPhoto(edit, 0xff3366cc);
        Constants.SERVER_URL_RELEASE = "http://127.0.0.1:1/"; // no network: the upload fails, the dialog closes
        click(edit, R.id.btn_save);
        // After the failed upload the latest dialog is closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Back with entered data asks whether to save; the left button then closes the editor.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("存在未保存信息，是否保存", ((TextView) ask.findViewById(R.id.base_tv_dialog_msg)).getText().toString());
        ask.findViewById(R.id.base_btn_dialog_left).performClick();
        assertTrue(edit.isFinishing());
    }
}
