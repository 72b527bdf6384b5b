/*
 * Covers two member password-reset flows. The first resets the password by SMS code on the
 * forget-password screen reached from login. The second reaches the id-card screen from it and
 * resets both password and phone there. Success tests submit the code that server.lastPhoneCode
 * reports for a phone, then log in again on the kept login controller to prove the new credentials
 * work. Validation tests rewrite every field from a fixed id array, press one button and read one
 * field's error or the latest toast. Steps therefore depend on earlier input being overwritten,
 * and loginAgain needs forgetFromLogin to have run earlier in the same test.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrero.nmgjj.common.NmgJJApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J09 reset the password by SMS code, J10 reset it with a new phone by the old phone and the id card. */
public class PasswordResetTest extends MemberTestBase {

    /**
     * Set by forgetFromLogin and read by loginAgain. It stays null in tests that start a reset
     * screen directly, so those tests cannot call loginAgain.
     */
    private ActivityController<UserLoginActivity> login;

    /**
     * Opens the login screen and taps the forget link on its page 0. Returns the activity that
     * click started and keeps the login controller so the test can come back to it.
     */
    private Activity forgetFromLogin() {
        login = open(UserLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        page(login.get(), 0).findViewById(R.id.tv_forget).performClick();
        return openNext(login.get(), UserForgetPasswordActivity.class).get();
    }

    /**
     * Pairs ids[i] with values[i]. The loop runs over ids, so values needs at least ids.length
     * entries. A longer array has its extra entries ignored, and "" clears a field.
     */
    private static void fill(Activity screen, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], values[i]);
        }
    }

    /**
     * Goes back to the kept login screen and submits user and password from its page 0.
     */
    private void loginAgain(String user, String password) {
        back(login);
        ((TextView) page(login.get(), 0).findViewById(R.id.et_username)).setText(user);
        ((TextView) page(login.get(), 0).findViewById(R.id.et_password)).setText(password);
        page(login.get(), 0).findViewById(R.id.btn_login).performClick();
        // settle() runs before the stored user is read, so the assertion sees the result of this
        // login.
        settle();
        // The stored user's phone must equal user, which shows the login used the new credentials.
        assertEquals(user, NmgJJApplication.getUserInfo().getPhone());
    }

    /**
     * Field order for fill on the SMS screen: phone, new password, confirmation, code.
     */
    private static final int[] J09 = {R.id.et_phone, R.id.et_password, R.id.et_newpassword, R.id.et_vercode};

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        final Activity forget = forgetFromLogin();
        fill(forget, J09, MEMBER_PHONE, "new123", "new123", "");
        // With a valid form, this button sends the code. Afterwards it shows a countdown and stays
        // disabled.
        click(forget, R.id.btn_vercode);
        assertEquals("发送成功！", toast());
        // Polls until the button text carries the countdown suffix.
        waitFor(() -> text(forget, R.id.btn_vercode).endsWith("s后获取"));
        assertFalse(forget.findViewById(R.id.btn_vercode).isEnabled());
        // Submits the exact code the server issued for this phone.
        type(forget, R.id.et_vercode, server.lastPhoneCode(MEMBER_PHONE));
        click(forget, R.id.btn_next);
        assertEquals("修改成功！", toast());
        assertTrue(forget.isFinishing());
        assertNull(server.lastPhoneCode(MEMBER_PHONE)); // the reset carried the code and the server took it
        // Logging in with the new password proves the reset reached the server.
        loginAgain(MEMBER_PHONE, "new123");
    }

    @Test
    public void resetPasswordChecksItsFieldsAndTheServer() {
        // Started directly, so no login controller exists and loginAgain must not be used here.
        Activity forget = start(UserForgetPasswordActivity.class);
        click(forget, R.id.btn_next);
        assertEquals("请输入手机号码！", error(forget, R.id.et_phone));
        // A ten-digit phone fails the format check before any code is sent.
        fill(forget, J09, "1384710000", "", "", "");
        click(forget, R.id.btn_vercode);
        assertEquals("请输入正确的手机号码！", error(forget, R.id.et_phone));
        // "123456" has digits only and is rejected by the letters-and-digits password rule.
        fill(forget, J09, "13800000000", "123456", "", "");
        click(forget, R.id.btn_next);
        assertEquals("请输入6-10位字母数字组合的密码！", error(forget, R.id.et_password));
        fill(forget, J09, "13800000000", "new123", "new", "");
        click(forget, R.id.btn_next);
        assertEquals("请输入6-10位字母数字组合的密码！", error(forget, R.id.et_newpassword));
        fill(forget, J09, "13800000000", "new123", "new124", "");
        click(forget, R.id.btn_next);
        assertEquals("两次输入的密码不一致！", error(forget, R.id.et_newpassword));
        // After a mismatch, both password fields are emptied, so their joined text is "".
        assertEquals("", text(forget, R.id.et_password) + text(forget, R.id.et_newpassword));
        fill(forget, J09, "13800000000", "new123", "new123", "");
        click(forget, R.id.btn_next);
        // Pressing next before any code was requested asks for one first.
        assertEquals("请获取验证码！", error(forget, R.id.et_vercode));
        click(forget, R.id.btn_vercode);
        click(forget, R.id.btn_next);
        assertEquals("请输入验证码！", error(forget, R.id.et_vercode));
        // Five digits fail the client's code check, so nothing is sent.
        type(forget, R.id.et_vercode, "12345");
        click(forget, R.id.btn_next);
        assertEquals("请输入正确的验证码！", error(forget, R.id.et_vercode));
        String code = server.lastPhoneCode("13800000000");
        // Picks a six-digit value that differs from the issued one: an issued 111111 makes it send
        // 222222, anything else makes it send 111111.
        type(forget, R.id.et_vercode, code.equals("111111") ? "222222" : "111111");
        click(forget, R.id.btn_next);
        assertEquals("验证码错误", toast()); // the server checks the code
        assertFalse(forget.isFinishing());
        type(forget, R.id.et_vercode, code);
        click(forget, R.id.btn_next);
        // The right code passes, but this phone has no account, so the server refuses and the
        // screen stays open.
        assertEquals("该手机号未注册", toast());
        assertFalse(forget.isFinishing());
    }

    /**
     * Field order for fill on the id-card screen: old phone, new phone, password, confirmation, id
     * card, code.
     */
    private static final int[] J10 = {R.id.et_oldphone, R.id.et_phone, R.id.et_password, R.id.et_newpassword,
            R.id.et_idcard, R.id.et_vercode};

    @Test
    public void resetPasswordAndPhoneByOldPhoneAndIdCard() {
        Activity forget = forgetFromLogin();
        click(forget, R.id.tv_other);
        // Keeps the intent so the id-card screen's result can be delivered back to the forget
        // screen.
        Intent toIdcard = nextStarted(forget);
        Activity idcard = open(UserForgetPasswordIdcardActivity.class, toIdcard).get();
        fill(idcard, J10, MEMBER_PHONE, "13847100009", "new123", "new123", MEMBER_IDCARD, "");
        click(idcard, R.id.btn_vercode);
        assertEquals("发送成功!", toast());
        type(idcard, R.id.et_vercode, server.lastPhoneCode("13847100009"));
        click(idcard, R.id.btn_next);
        assertTrue(idcard.isFinishing());
        assertEquals("修改成功！", toast());
        // Hands the id-card screen's result code and data to the forget screen, as the system does
        // for a started-for-result activity. The forget screen finishes on receiving it.
        shadowOf(forget).receiveResult(toIdcard, shadowOf(idcard).getResultCode(), shadowOf(idcard).getResultIntent());
        assertTrue(forget.isFinishing());
        // The new phone now identifies the member.
        loginAgain("13847100009", "new123");
    }

    @Test
    public void resetByIdCardChecksItsFieldsAndTheServer() {
        Activity idcard = start(UserForgetPasswordIdcardActivity.class);
        // Each row holds six field values in J10 order, then the name of the field expected to
        // show the error, then the error text.
        String[][] steps = {
                {"", "", "", "", "", "", "et_oldphone", "请输入旧手机号码！"},
                {"2384710000", "", "", "", "", "", "et_oldphone", "请输入正确的旧手机号码！"},
                {MEMBER_PHONE, "", "", "", "", "", "et_phone", "请输入新手机号码！"},
                {MEMBER_PHONE, "1384710000", "", "", "", "", "et_phone", "请输入正确的新手机号码！"},
                {MEMBER_PHONE, MEMBER_PHONE, "", "", "", "", "et_phone", "新手机与旧手机重复！"},
                {MEMBER_PHONE, "13847100009", "", "", "", "", "et_password", "请输入新密码！"},
                {MEMBER_PHONE, "13847100009", "new123", "", "", "", "et_newpassword", "请输入确认密码!"},
                {MEMBER_PHONE, "13847100009", "123456", "123456", "", "", "et_password", "请输入6-10位字母数字组合的密码！"},
                {MEMBER_PHONE, "13847100009", "new123", "new124", "", "", "et_newpassword", "两次输入的密码不一致！"},
                {MEMBER_PHONE, "13847100009", "new123", "new123", "", "", "et_idcard", "请输入身份证号码！"},
                {MEMBER_PHONE, "13847100009", "new123", "new123", "15010219850315001", "", "et_idcard", "请输入18位身份证号码！"},
        };
        for (String[] step : steps) {
            // fill uses only the first six entries, because J10 has six ids.
            fill(idcard, J10, step);
            click(idcard, R.id.btn_vercode);
            // Resolves the field name to its id at runtime, so "et_idcard" yields R.id.et_idcard.
            int id = idcard.getResources().getIdentifier(step[6], "id", idcard.getPackageName());
            assertEquals(step[7], error(idcard, id));
        }
        // An old phone that does not match the id card makes the server refuse. The toast shows,
        // the dialog is closed and no code is stored for the new phone.
        fill(idcard, J10, "13847100002", "13847100009", "new123", "new123", MEMBER_IDCARD, "");
        click(idcard, R.id.btn_vercode);
        assertEquals("旧手机或身份证有误！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.lastPhoneCode("13847100009"));
        click(idcard, R.id.btn_next);
        // No code was issued, so next still asks for one first.
        assertEquals("请获取验证码！", error(idcard, R.id.et_vercode));
        fill(idcard, J10, MEMBER_PHONE, "13847100009", "new123", "new123", MEMBER_IDCARD, "");
        click(idcard, R.id.btn_vercode);
        type(idcard, R.id.et_vercode, "000000"); // codes run from 100000
        click(idcard, R.id.btn_next);
        assertEquals("验证码错误", toast());
        assertFalse(idcard.isFinishing());
    }
}
