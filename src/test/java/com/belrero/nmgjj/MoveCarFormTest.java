/*
 * Exercises the one-key move-car form with native graphics, so the photos it handles are real JPEG
 * images. A shadow Geocoder answers ADDRESS for any position, and openForm simulates a GPS fix,
 * logs in and opens the form from the home tile. answerPermissions then plays the user's reply to
 * each runtime permission request, in the order the screen asks. Photos are added by acting as the
 * camera and gallery apps: each helper writes an image to the Uri the screen handed out, returns
 * the result, and waits for the grid to grow by one cell. BitmapUtil's static photo list and size
 * are reset before each test, because static state carries over between tests run in the same
 * process.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrero.nmgjj.common.Constants;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.BitmapUtil;
import com.belrero.nmgjj.webserver.VehicleBusinessWS;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J41: the one-key move-car form, opened from the home tile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MoveCarFormTest.HohhotGeocoder.class)
public class MoveCarFormTest extends AppTestBase {

    /**
     * Used by the shadow geocoder and by the expected text message alike, so the request's
     * location can only come from the geocoder.
     */
    static final String ADDRESS = "内蒙古自治区呼和浩特市新城区新华大街1号";

    /** The address the device's geocoder gives for any position. */
    @Implements(Geocoder.class)
    public static class HohhotGeocoder {
        /**
         * Replaces the platform lookup: the position and maxResults are ignored, and the result is
         * a single address whose first line is ADDRESS.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, ADDRESS);
            return Collections.singletonList(a);
        }
    }

    @Before
    public void noPhotosYet() {
        // Static state: photos left from an earlier test would change the grid's cell counts.
        BitmapUtil.tempSelectBitmap.clear();
        BitmapUtil.maxSize = 0;
    }

    @Test
    public void requestFromHomeTileWithCameraAndGalleryPhotos() throws Exception {
        OneKeyMoveCarActivity form = openForm();
        // The screen's first permission request is for location; granting it and then advancing
        // two seconds lets the geocoded address fill tv_location.
        answerPermissions(form, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ADDRESS, text(form, R.id.tv_location));

        click(form, R.id.tv_car_type);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        types.performItemClick(null, 0, 0); // 大型汽车, code 01
        assertEquals("大型汽车", text(form, R.id.tv_car_type));
        // Entered in lower case: the message below expects 蒙A8K666, so the screen upper-cases the
        // number and puts the shown province in front of it.
        type(form, R.id.et_license, "a8k666");

        GridView grid = form.findViewById(R.id.gv_opinion_pic);
        // With no photos, cell 0 is the add cell; its first tap asks for the camera permission and
        // then for storage.
        grid.performItemClick(null, 0, 0);
        answerPermissions(form, true); // camera
        answerPermissions(form, true); // storage: the camera opens
        takeCameraPhoto(form, grid);
        // With one photo, cell 1 is the add cell; now that permissions are held, it shows the
        // camera or gallery popup.
        grid.performItemClick(null, 1, 1);
        popup().getContentView().findViewById(R.id.btn_popupwindows_Photo).performClick();
        pickFromGallery(form, grid);
        grid.performItemClick(null, 2, 2);
        popup().getContentView().findViewById(R.id.btn_popupwindows_camera).performClick();
        takeCameraPhoto(form, grid);
        grid.performItemClick(null, 2, 2); // a photo: the delete popup
        popup().getContentView().findViewById(R.id.btn_delete_Photo).performClick();
        // Two camera shots plus one gallery pick, minus the deleted one, leaves two photos plus
        // the add cell: 3 cells.
        awaitCells(grid, 3);

        click(form, R.id.btn_submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent detail = nextStarted(form);
        assertEquals(MoveCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("moveCarId").length() > 0);
        // Exactly one notice reaches the owner's number, built from ADDRESS and the formatted
        // plate.
        assertEquals(Arrays.asList("【内蒙古交警】您停在" + ADDRESS + "的车辆蒙A8K666妨碍他人通行，请尽快挪车。"),
                server.smsTo("13704710003"));
        // The form closes after a delay, so the clock is advanced before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(form.isFinishing());
    }

    @Test
    public void formChecksAndRefusals() throws Exception {
        OneKeyMoveCarActivity form = openForm();
        // Location denied. The submit checks then run in order: an empty plate, a plate that is
        // too short ("A1"), then no photos.
        answerPermissions(form, false);
        assertEquals("获取位置权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
        click(form, R.id.btn_submit);
        assertEquals("请输入车牌号牌", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_license, "A1");
        click(form, R.id.btn_submit);
        assertEquals("车牌号码输入有误，请重新输入正确的号牌号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_license, "B67890");
        click(form, R.id.btn_submit);
        assertEquals("请至少上传一张现场照片", ShadowToast.getTextOfLatestToast());

        GridView grid = form.findViewById(R.id.gv_opinion_pic);
        grid.performItemClick(null, 0, 0);
        // Camera denied on the first ask.
        answerPermissions(form, false);
        assertEquals("获取系统相机权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        // Camera granted but storage denied gives a different toast.
        answerPermissions(form, true);
        answerPermissions(form, false);
        assertEquals("获取权限失败，请手动开启", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 0, 0);
        answerPermissions(form, true); // storage asked again: the camera opens
        takeCameraPhoto(form, grid);
        grid.performItemClick(null, 1, 1); // a pick from an app whose provider answers no cursor adds nothing
        popup().getContentView().findViewById(R.id.btn_popupwindows_Photo).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
        // The pick added nothing: one photo plus the add cell.
        awaitCells(grid, 2);
        // Row 1 of the province list is 京, which makes the plate 京B67890, the one filed below from
        // another phone.
        click(form, R.id.tv_province);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
        assertEquals("京", text(form, R.id.tv_province));
        // The member asked for the same car a moment ago from another phone.
        new VehicleBusinessWS(form).applyMoveCar(NmgJJApplication.getUserInfo().getId(), "京B67890", "02", "", "");
        // The server refuses a second open request for the same car.
        click(form, R.id.btn_submit);
        assertEquals("该车辆已有进行中的挪车申请", ShadowToast.getTextOfLatestToast());
        Constants.SERVER_URL_RELEASE = "http://127.0.0.1:1/"; // no network: the upload fails, the dialog closes
        click(form, R.id.btn_submit);
        // Once the upload fails, the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sets the device position, logs the member in and taps the home tile the way a user does. */
    private OneKeyMoveCarActivity openForm() {
        // The fix is pushed into the shadow LocationManager before the form is started.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.8426);
        here.setLongitude(111.7492);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        loginMember();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_yjnc);
        Intent next = nextStarted(main);
        assertEquals(OneKeyMoveCarActivity.class.getName(), next.getComponent().getClassName());
        return start(OneKeyMoveCarActivity.class, next);
    }

    /** Answers the screen's last permission request as the user does. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // The most recent permission request the activity made, with its code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all set the same way: granted or denied.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also in the shadow application makes later permission checks see the grant;
            // the activity callback alone does not change them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The answer goes straight to the activity's callback, as the system would deliver it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        settle();
    }

    private static PopupWindow popup() {
        // The screen's popups are read from the shadow application, which records the latest one
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The camera app: writes a shot to the output Uri it was handed and returns OK. */
    private static void takeCameraPhoto(Activity form, GridView grid) throws Exception {
        // The capture intent carries in EXTRA_OUTPUT the Uri where the screen expects the shot.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = form.getContentResolver().openOutputStream(output);
        // A 64×48 bitmap is written as a JPEG, so the screen finds a decodable image at that Uri.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The count is read before the result so that the helper can wait for exactly one more
        // cell.
        int cells = grid.getAdapter().getCount();
        // No data intent: the shot lies at the output Uri, not in the result.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        awaitCells(grid, cells + 1);
    }

    /** The gallery app: the user picks an image of the media store, whose Uri comes back. */
    private static void pickFromGallery(Activity form, GridView grid) throws Exception {
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_street.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A row is inserted into the collection Uri the pick intent carries, and its content is
        // written next, like a real gallery image.
        Uri picked = form.getContentResolver().insert(pick.getData(), row);
        OutputStream out = form.getContentResolver().openOutputStream(picked);
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        int cells = grid.getAdapter().getCount();
        // The picked item's Uri comes back as the result's data.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        awaitCells(grid, cells + 1);
    }

    /** The grid refreshes from a worker thread: waits until it shows the given number of cells. */
    private static void awaitCells(GridView grid, int cells) throws InterruptedException {
        // Up to 50 rounds of 20 ms, about one second, with settle each round; if the count still
        // differs, the assert fails.
        for (int i = 0; i < 50 && grid.getCount() != cells; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(cells, grid.getCount());
    }
}
