/*
 * Covers police accounts: login, registration, reset by SMS, and reset of phone and password by
 * old phone and id card. Each flow has a success test, which ends by logging in with the new
 * credentials, and an error test. The error test walks the validation messages in the order the
 * screen checks them. Screens are reached by clicking a control and starting the activity with the
 * intent that click produced, so the helpers check the link as well as the screen. Field errors
 * come from the EditText error text and server answers from the latest toast. An error test reuses
 * one activity and rewrites every field before each step, so only the field under test is wrong.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belrero.nmgjj.common.NmgJJApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J56-J59: police login, registration and the two password resets, opened from 我的 as the app does. */
public class PoliceAccountTest extends AppTestBase {

    /**
     * Id card of a police account that logs in with password 123456.
     */
    private static final String APPROVER = "150102198001010011";
    /**
     * Id card of an already registered police account whose phone in these tests is 13947100020.
     * The reset tests change its password to abc123.
     */
    private static final String OFFICER = "150104199002020022";

    /** 我的 → 警员专用入口: the police login screen, started with the intent the tab builds. */
    private PoliceLoginActivity openPoliceLogin() {
        // Goes through the 我的 tab as a user would, checks the entrance label, taps it, and starts
        // the login screen with the intent that tap produced.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_wode);
        assertEquals("警员专用入口", text(main, R.id.tv_policemen_entrance));
        click(main, R.id.ll_police_regist);
        return start(PoliceLoginActivity.class, nextStarted(main));
    }

    /**
     * Returns null when no error is set, so a failed assertEquals reports null instead of
     * throwing.
     */
    private static String error(Activity activity, int id) {
        CharSequence e = ((EditText) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Reads the text of the most recent toast Robolectric recorded.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The login screen finishes on success and stays open on error, so isFinishing serves as the
     * result.
     */
    private boolean policeLogin(PoliceLoginActivity login, String id, String password) {
        type(login, R.id.et_sfzhm, id);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login.isFinishing();
    }

    @Test
    public void j56PoliceLogin() {
        PoliceLoginActivity login = openPoliceLogin();
        assertTrue(policeLogin(login, APPROVER, "123456"));
        assertEquals("登录成功", toast());
        // The stored user is marked as police with "1" and carries the id card used to log in.
        assertEquals("1", NmgJJApplication.getUserInfo().getIsPolicemen());
        assertEquals(APPROVER, NmgJJApplication.getUserInfo().getIdCard());
    }

    @Test
    public void j56PoliceLoginErrors() {
        // Started directly, since validation does not depend on how the screen was reached.
        PoliceLoginActivity login = start(PoliceLoginActivity.class);
        policeLogin(login, "", "123456");
        assertEquals("请输入身份证号", error(login, R.id.et_sfzhm));
        // A 14-digit id fails the format check.
        policeLogin(login, "15010219800101", "123456");
        assertEquals("身份证号码错误，请重新输入", error(login, R.id.et_sfzhm));
        policeLogin(login, APPROVER, "");
        assertEquals("请输入密码", error(login, R.id.et_password));
        // A wrong password is refused by the server and leaves no one logged in.
        assertFalse(policeLogin(login, APPROVER, "654321"));
        assertEquals("证件号码或密码错误", toast());
        assertFalse(NmgJJApplication.isLogin());
    }

    /**
     * Reaches registration through the login screen's register button.
     */
    private PoliceRegistPage1Activity openRegister() {
        PoliceLoginActivity login = start(PoliceLoginActivity.class);
        click(login, R.id.btn_register);
        return start(PoliceRegistPage1Activity.class, nextStarted(login));
    }

    /**
     * Fills the five registration fields in form order, submits, and returns isFinishing as the
     * success signal.
     */
    private static boolean register(PoliceRegistPage1Activity page, String name, String id, String phone, String pw, String pw2) {
        type(page, R.id.et_name, name);
        type(page, R.id.et_sfzhm, id);
        type(page, R.id.et_phone, phone);
        type(page, R.id.et_password, pw);
        type(page, R.id.et_newpassword, pw2);
        click(page, R.id.btn_submit);
        return page.isFinishing();
    }

    @Test
    public void j57PoliceRegistration() {
        PoliceRegistPage1Activity page = openRegister();
        // A new id card registers, and its password then works on the login screen.
        assertTrue(register(page, "赵磊", "150105199203030033", "13947100030", "abc123", "abc123"));
        assertEquals("注册成功，请登录", toast());
        assertTrue(policeLogin(start(PoliceLoginActivity.class), "150105199203030033", "abc123"));
        assertEquals("登录成功", toast());
    }

    @Test
    public void j57PoliceRegistrationErrors() {
        PoliceRegistPage1Activity page = openRegister();
        String id = "150105199203030033";
        register(page, "", id, "13947100030", "abc123", "abc123");
        assertEquals("请输入姓名", error(page, R.id.et_name));
        register(page, "赵磊", "", "13947100030", "abc123", "abc123");
        assertEquals("请输入身份证号", error(page, R.id.et_sfzhm));
        register(page, "赵磊", "1501051992", "13947100030", "abc123", "abc123");
        assertEquals("身份证号码错误，请重新输入", error(page, R.id.et_sfzhm));
        register(page, "赵磊", id, "", "abc123", "abc123");
        assertEquals("请输入手机号码！", error(page, R.id.et_phone));
        register(page, "赵磊", id, "1394710003", "abc123", "abc123");
        assertEquals("请输入正确的手机号码！", error(page, R.id.et_phone));
        // A digits-only password is rejected by the letters-and-digits rule.
        register(page, "赵磊", id, "13947100030", "123456", "123456");
        assertEquals("请输入6-10位字母数字组合的密码！", error(page, R.id.et_password));
        register(page, "赵磊", id, "13947100030", "abc123", "abc124");
        assertEquals("两次输入的密码不一致！", error(page, R.id.et_newpassword));
        // The server looks up the name and id together. With this name, OFFICER is not found.
        assertFalse(register(page, "赵磊", OFFICER, "13947100030", "abc123", "abc123"));
        assertEquals("未查询到该警员信息", toast());
        // With the other name and phone, the OFFICER record is found but already registered, so
        // registration is refused.
        assertFalse(register(page, "李明", OFFICER, "13947100020", "abc123", "abc123"));
        assertEquals("该警员已注册", toast());
    }

    /**
     * Reaches the SMS reset through the login screen's forget link.
     */
    private PoliceForgetPasswordActivity openForget() {
        PoliceLoginActivity login = start(PoliceLoginActivity.class);
        click(login, R.id.tv_forget);
        return start(PoliceForgetPasswordActivity.class, nextStarted(login));
    }

    /**
     * Leaves the code field untouched, so a code typed earlier survives a refill.
     */
    private static void fillForget(Activity page, String phone, String pw, String pw2) {
        type(page, R.id.et_phone, phone);
        type(page, R.id.et_password, pw);
        type(page, R.id.et_newpassword, pw2);
    }

    @Test
    public void j58PoliceResetBySms() {
        PoliceForgetPasswordActivity page = openForget();
        fillForget(page, "13947100020", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("发送成功！", toast());
        // Submits the code the server issued for the officer's phone.
        type(page, R.id.et_vercode, server.lastPhoneCode("13947100020"));
        click(page, R.id.btn_next);
        assertEquals("修改成功！", toast());
        assertTrue(page.isFinishing());
        // The old id card now logs in with the new password.
        assertTrue(policeLogin(start(PoliceLoginActivity.class), OFFICER, "abc123"));
    }

    @Test
    public void j58PoliceResetBySmsErrors() {
        PoliceForgetPasswordActivity page = openForget();
        fillForget(page, "", "abc123", "abc123");
        // On this screen the code button checks phone and passwords before sending.
        click(page, R.id.btn_vercode);
        assertEquals("请输入手机号码！", error(page, R.id.et_phone));
        fillForget(page, "2394710002", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入正确的手机号码！", error(page, R.id.et_phone));
        fillForget(page, "13947100020", "abcdef", "abcdef");
        click(page, R.id.btn_vercode);
        assertEquals("请输入6-10位字母数字组合的密码！", error(page, R.id.et_password));
        fillForget(page, "13947100020", "abc123", "abc456");
        click(page, R.id.btn_vercode);
        assertEquals("两次输入的密码不一致！", error(page, R.id.et_newpassword));
        fillForget(page, "13947100020", "abc123", "abc123");
        // Pressing next before any code was requested asks for one first.
        click(page, R.id.btn_next);
        assertEquals("请获取验证码！", error(page, R.id.et_vercode));
        click(page, R.id.btn_vercode);
        // Sends a six-digit value chosen to differ from the issued code.
        type(page, R.id.et_vercode, "000000".equals(server.lastPhoneCode("13947100020")) ? "111111" : "000000");
        click(page, R.id.btn_next);
        assertEquals("验证码错误", toast()); // the server checks the code
        // This phone gets a code that passes, but the server refuses because the phone belongs to
        // no police account.
        fillForget(page, "13800000000", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        type(page, R.id.et_vercode, server.lastPhoneCode("13800000000"));
        click(page, R.id.btn_next);
        assertEquals("该手机号未注册警员", toast());
        assertFalse(page.isFinishing());
    }

    /**
     * Reaches the id-card reset through the SMS screen's tv_other link.
     */
    private PoliceForgetPasswordIdcardActivity openForgetByIdcard() {
        PoliceForgetPasswordActivity forget = openForget();
        click(forget, R.id.tv_other);
        Intent next = nextStarted(forget);
        return start(PoliceForgetPasswordIdcardActivity.class, next);
    }

    /**
     * Fills the five fields, leaving the code field as it was.
     */
    private static void fillIdcard(Activity page, String oldPhone, String id, String phone, String pw, String pw2) {
        type(page, R.id.et_oldphone, oldPhone);
        type(page, R.id.et_idcard, id);
        type(page, R.id.et_phone, phone);
        type(page, R.id.et_password, pw);
        type(page, R.id.et_newpassword, pw2);
    }

    @Test
    public void j59PoliceResetByIdcard() {
        PoliceForgetPasswordIdcardActivity page = openForgetByIdcard();
        fillIdcard(page, "13947100020", OFFICER, "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("发送成功!", toast());
        // The code goes to the new phone, not the old one.
        type(page, R.id.et_vercode, server.lastPhoneCode("13947100099"));
        click(page, R.id.btn_next);
        assertEquals("修改成功！", toast());
        assertTrue(page.isFinishing());
        // The screen reports RESULT_OK to whichever screen started it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(policeLogin(start(PoliceLoginActivity.class), OFFICER, "abc123"));
    }

    @Test
    public void j59PoliceResetByIdcardErrors() {
        PoliceForgetPasswordIdcardActivity page = openForgetByIdcard();
        fillIdcard(page, "", OFFICER, "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入旧手机号码！", error(page, R.id.et_oldphone));
        fillIdcard(page, "1394710002", OFFICER, "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入正确的旧手机号码！", error(page, R.id.et_oldphone));
        fillIdcard(page, "13947100020", OFFICER, "", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入新手机号码！", error(page, R.id.et_phone));
        // The same number as old and new phone is refused.
        fillIdcard(page, "13947100020", OFFICER, "13947100020", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("新手机与旧手机重复！", error(page, R.id.et_phone));
        fillIdcard(page, "13947100020", OFFICER, "13947100099", "", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入新密码！", error(page, R.id.et_password));
        fillIdcard(page, "13947100020", OFFICER, "13947100099", "abc123", "abc456");
        click(page, R.id.btn_vercode);
        assertEquals("两次输入的密码不一致！", error(page, R.id.et_newpassword));
        // A 14-digit id card fails the 18-digit check.
        fillIdcard(page, "13947100020", "15010419900202", "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("请输入18位身份证号码！", error(page, R.id.et_idcard));
        // An old phone that does not match the id card is refused by the server and the dialog is
        // closed.
        fillIdcard(page, "13947100021", OFFICER, "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        assertEquals("旧手机或身份证有误！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(page, R.id.btn_next);
        // No code was issued, so next still asks for one first.
        assertEquals("请获取验证码！", error(page, R.id.et_vercode));
        fillIdcard(page, "13947100020", OFFICER, "13947100099", "abc123", "abc123");
        click(page, R.id.btn_vercode);
        type(page, R.id.et_vercode, "000000"); // codes run from 100000
        click(page, R.id.btn_next);
        assertEquals("验证码错误", toast());
        assertFalse(page.isFinishing());
    }
}
