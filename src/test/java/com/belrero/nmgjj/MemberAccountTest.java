/*
 * Robolectric tests for a logged-in member's account screens: the profile and logout, changing the
 * avatar by camera or gallery, and changing nickname, password and phone. Each test logs in
 * through MemberTestBase, opens UserInfoActivity or a child screen, types and taps, then checks
 * toasts, field errors and what the server holds, often by logging in again or calling the
 * management web service. Camera and gallery results are handed back with receiveResult after the
 * test writes a real image file, and permission answers are given by calling
 * onRequestPermissionsResult directly. Storage state is set through ShadowEnvironment so the
 * avatar code sees a mounted or a removed card.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.util.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** J12 profile and logout, J13 avatar, J14 nickname, J15 password, J16 phone. */
public class MemberAccountTest extends MemberTestBase {

    /**
     * Logs the member in first, so the profile screen opens with the member's data.
     */
    private ActivityController<UserInfoActivity> profile() {
        loginMember();
        return open(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
    }

    @Test
    public void profileShowsTheMemberAndLogsOut() {
        UserInfoActivity info = profile().get();
        // Saving credentials before logout lets the null check below show that logout erases them.
        AuthLoginUtil.getInstance(info).upDataUserinfo(MEMBER_PHONE, "", StringUtils.md5("123456"));
        assertEquals("用户信息", text(info, R.id.base_tv_title));
        assertEquals("小张", text(info, R.id.tv_nickname));
        assertEquals("张伟", text(info, R.id.tv_name));
        assertEquals(MEMBER_PHONE, text(info, R.id.tv_phone));
        // The 18-character card number keeps its first 4 and last 4 characters and masks the 10
        // between.
        assertEquals("1501**********0012", text(info, R.id.tv_idcard));
        // Logout ends the session, erases the saved credentials and closes the profile.
        click(info, R.id.btn_logout);
        assertFalse(NmgJJApplication.isLogin());
        assertNull(AuthLoginUtil.getInstance(info).getUserinfo());
        assertTrue(info.isFinishing());
    }

    /** A photo as the camera or the gallery leaves it: a small PNG. */
    private static void writePhoto(OutputStream out) throws Exception {
        // Drawn with java.awt and saved by ImageIO, so the bytes form a real PNG file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0x3366cc);
        javax.imageio.ImageIO.write(image, "png", out);
        // The stream is closed here, so each caller passes a fresh stream.
        out.close();
    }

    /** Taps 头像, answers the system's permission dialog (if it comes) with `grant`, then picks `choice` in "请选择". */
    private static void pickAvatar(UserInfoActivity info, int choice, int grant) {
        click(info, R.id.ll_change_usericon);
        // Activity.requestPermissions is carried out as a started activity, so a next intent means
        // the screen asked for permission; reading it also takes it off the queue, so the caller's
        // next read sees the camera or gallery intent.
        if (nextStarted(info) != null) {
            String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.CAMERA, asked[0]);
            if (grant == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            // The answer goes straight to onRequestPermissionsResult with the same result in two
            // entries; the application holds the permissions only when the answer is a grant.
            info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, asked, new int[]{grant, grant});
            settle();
        }
        // The 请选择 list appears only after a grant; on a denial the test then checks that no dialog
        // exists.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Index 0 picks the camera and 1 the gallery, as the intents checked afterwards show.
            dialog.getListView().performItemClick(null, choice, choice);
            settle();
        }
    }

    @Test
    public void changeAvatarByCameraAndByGallery() throws Exception {
        // The app fixes the camera folder when UserInfoActivity is loaded; the device's storage stays there.
        java.lang.reflect.Field dir = UserInfoActivity.class.getDeclaredField("PHOTO_DIR");
        // PHOTO_DIR is a private static read by reflection; its grandparent becomes the storage
        // root, e.g. a dir of root/DCIM/Camera gives root, so files the test writes under
        // DCIM/Camera land in that folder.
        dir.setAccessible(true);
        ShadowEnvironment.setExternalStorageDirectory(((File) dir.get(null)).getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<UserInfoActivity> profile = profile();
        UserInfoActivity info = profile.get();
        pickAvatar(info, 0, PackageManager.PERMISSION_GRANTED);
        Intent camera = nextStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belrero.nmgjj.fileprovider", out.getAuthority());
        // the camera writes the shot into the file the Uri names (DCIM/Camera/<name>)
        writePhoto(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + out.getLastPathSegment())));
        info = profile.recreate().get(); // the system may recreate the screen while the camera is in front
        // No data comes back: the camera has already written the file the output Uri names.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        // The upload's toast comes first and the profile update's toast last, so one is found in
        // the toast history and the other as the latest.
        assertTrue(ShadowToast.showedToast("头像上传成功！"));
        assertEquals("更新成功！", toast());
        String first = NmgJJApplication.getUserInfo().getHeadImgUrl();
        // The server stores the upload and hands back a URL under its files path.
        assertTrue(first, first.startsWith(server.baseUrl() + "files/"));

        pickAvatar(info, 1, PackageManager.PERMISSION_GRANTED);
        Intent gallery = nextStarted(info);
        // The gallery path uses ACTION_GET_CONTENT and reads the image from the returned file Uri.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        writePhoto(new FileOutputStream(picked));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals("更新成功！", toast());
        String second = NmgJJApplication.getUserInfo().getHeadImgUrl();
        // A second upload yields a different URL from the first.
        assertTrue(second, second.startsWith(server.baseUrl() + "files/") && !second.equals(first));
        // the server keeps it: a new login brings the same avatar
        assertEquals(second, loginMember().getHeadImgUrl());
    }

    @Test
    public void avatarNeedsPermissionsAndStorageAndAPhoto() {
        UserInfoActivity info = profile().get();
        // Denying the camera permission shows a toast and no choice dialog.
        pickAvatar(info, 0, PackageManager.PERMISSION_DENIED);
        assertEquals("应用没有拍照权限，请授权！", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the card removed, the camera choice starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pickAvatar(info, 0, PackageManager.PERMISSION_GRANTED);
        assertEquals("没有SD卡", toast());
        assertNull(nextStarted(info));
        // The gallery choice still starts its intent without a card.
        pickAvatar(info, 1, PackageManager.PERMISSION_GRANTED);
        Intent gallery = nextStarted(info);
        shadowOf(info).receiveResult(gallery, Activity.RESULT_CANCELED, null); // back without a choice
        settle();
        assertEquals("没有SD卡", toast());
        // Nothing was uploaded, so the avatar URL stays empty.
        assertEquals("", NmgJJApplication.getUserInfo().getHeadImgUrl());
    }

    @Test
    public void changeNickname() {
        ActivityController<UserInfoActivity> info = profile();
        // The new nickname shows on the profile after going back, and a fresh login returns it
        // from the server.
        click(info.get(), R.id.ll_change_nickname);
        Activity nickname = openNext(info.get(), UserChangeNicknameActivity.class).get();
        assertEquals("小张", text(nickname, R.id.tv_nickname));
        type(nickname, R.id.et_nickname, "老张");
        click(nickname, R.id.btn_affirm);
        assertEquals("更新成功！", toast());
        assertTrue(nickname.isFinishing());
        assertEquals("老张", text(back(info), R.id.tv_nickname));
        assertEquals("老张", loginMember().getNickname());
    }

    @Test
    public void nicknameMustBeNewAndNotEmpty() {
        loginMember();
        Activity nickname = start(UserChangeNicknameActivity.class);
        // An empty field and the current nickname 小张 are each refused with a field error; the
        // second refusal also clears the field, and the screen stays open.
        click(nickname, R.id.btn_affirm);
        assertEquals("请输入昵称！", error(nickname, R.id.et_nickname));
        type(nickname, R.id.et_nickname, "小张");
        click(nickname, R.id.btn_affirm);
        assertEquals("请输入一个新的昵称！", error(nickname, R.id.et_nickname));
        assertEquals("", text(nickname, R.id.et_nickname));
        assertFalse(nickname.isFinishing());
    }

    private static void passwords(Activity screen, String old, String fresh, String again) {
        // Each call overwrites what earlier calls typed in all three fields.
        type(screen, R.id.et_oldpassword, old);
        type(screen, R.id.et_newpassword, fresh);
        type(screen, R.id.et_newpassword_again, again);
        click(screen, R.id.btn_confirm);
    }

    /** The starting data's password (123456) breaks the app's rule; the member first resets it to abc123. */
    private void memberPasswordAbc123() {
        ManagementBusinessWS ws = new ManagementBusinessWS(RuntimeEnvironment.getApplication());
        ws.sendPhoneCode(MEMBER_PHONE);
        // The code is the test server's record of the last SMS sent to this phone.
        ws.forgetPassword("", MEMBER_PHONE, "0", "", StringUtils.md5("abc123"), server.lastPhoneCode(MEMBER_PHONE));
    }

    @Test
    public void changePassword() {
        ActivityController<UserInfoActivity> info = profile();
        // The reset runs after login, so the screen starts from abc123, which meets the rule.
        memberPasswordAbc123();
        click(info.get(), R.id.ll_change_password);
        Activity password = openNext(info.get(), UserChangePasswordActivity.class).get();
        assertEquals("修改密码", text(password, R.id.base_tv_title));
        passwords(password, "abc123", "xyz789", "xyz789");
        assertEquals("修改成功", toast());
        assertTrue(password.isFinishing());
        // The saved credentials switch to the MD5 of the new password, and the server accepts it
        // on a new login.
        assertEquals(StringUtils.md5("xyz789"), AuthLoginUtil.getInstance(password).getUserinfo()[2]);
        assertTrue(JsonUtil.GetJsonStatu(new ManagementBusinessWS(password).memberLogin(MEMBER_PHONE, "", StringUtils.md5("xyz789"))));
    }

    @Test
    public void passwordChecksItsFieldsAndTheOldPassword() {
        loginMember();
        memberPasswordAbc123();
        Activity password = start(UserChangePasswordActivity.class);
        // abc is too short for the old field, and the all-digit 123456 is refused as a new
        // password under the letter-and-digit rule.
        passwords(password, "abc", "xyz789", "xyz789");
        assertEquals("请输入6-10位字母数字组合的密码！", error(password, R.id.et_oldpassword));
        passwords(password, "abc123", "123456", "123456");
        assertEquals("请输入6-10位字母数字组合的密码！", error(password, R.id.et_newpassword));
        // Equal old and new passwords, and a mismatched repeat, are each refused with a toast.
        passwords(password, "abc123", "abc123", "abc123");
        assertEquals("旧密码和新密码不能相同", toast());
        passwords(password, "abc123", "xyz789", "xyz788");
        assertEquals("两次输入的新密码不相同，请重新输入！", toast());
        // A wrong old password passes the screen's own checks; the server's refusal is toasted,
        // then 修改失败 last, and the screen stays open.
        passwords(password, "abc124", "xyz789", "xyz789");
        assertTrue(ShadowToast.showedToast("原密码错误"));
        assertEquals("修改失败", toast());
        assertFalse(password.isFinishing());
    }

    @Test
    public void changePhoneFromTheProfile() {
        ActivityController<UserInfoActivity> info = profile();
        // Credentials are saved first so the login check at the end has something to read.
        AuthLoginUtil.getInstance(info.get()).upDataUserinfo(MEMBER_PHONE, "", StringUtils.md5("123456"));
        click(info.get(), R.id.ll_change_phone);
        Activity phone = openNext(info.get(), UserChangePhoneActivity.class).get();
        assertEquals("修改手机", text(phone, R.id.base_tv_title));
        click(phone, R.id.btn_affirm);
        assertEquals("请输入手机号码！", error(phone, R.id.et_phone));
        // Ten digits are refused; the eleven-digit number below passes the format check.
        type(phone, R.id.et_phone, "1384710000");
        click(phone, R.id.btn_affirm);
        assertEquals("请输入正确的手机号码！", error(phone, R.id.et_phone));
        type(phone, R.id.et_phone, "13847100002");
        click(phone, R.id.btn_affirm);
        // Affirm requires a code to have been requested before it checks the code field.
        assertEquals("请获取验证码！", toast());
        click(phone, R.id.btn_vercode);
        assertEquals("发送成功！", toast());
        click(phone, R.id.btn_affirm);
        assertEquals("请输入验证码！", error(phone, R.id.et_vercode));
        type(phone, R.id.et_vercode, "000000"); // codes run from 100000
        click(phone, R.id.btn_affirm);
        assertEquals("验证码错误", toast()); // the server checks the code
        type(phone, R.id.et_vercode, server.lastPhoneCode("13847100002"));
        click(phone, R.id.btn_affirm);
        assertEquals("更新成功！", toast());
        // The profile shows the new phone after going back.
        assertEquals("13847100002", text(back(info), R.id.tv_phone));
        // the next start's silent login, with what the login saved
        String[] saved = AuthLoginUtil.getInstance(phone).getUserinfo();
        // The saved credentials still log in after the phone change.
        assertTrue(JsonUtil.GetJsonStatu(new ManagementBusinessWS(phone).memberLogin(saved[0], saved[1], saved[2])));
    }
}
