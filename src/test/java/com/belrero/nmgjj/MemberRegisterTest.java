/*
 * Robolectric tests for member registration: the notice and four steps reached from the login
 * screen, the user type that decides which step 3 runs or whether it is skipped, the field checks
 * of each step, and the separate registration by a 12123 account. toStep2 walks one member up to
 * step 2 and returns the open screens; finish completes step 4 with the SMS code read from the
 * test server, checks that every screen of the chain closes, then logs the new member in. Screens
 * are opened as controllers so the test can go back through them and see each one finishing.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrero.nmgjj.common.NmgJJApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J07 register (notice, steps 1-4), J08 register by a 12123 account (J06's tab leads there). */
public class MemberRegisterTest extends MemberTestBase {

    /**
     * Set by toStep2 and used by finish to return to the login screen.
     */
    private ActivityController<UserLoginActivity> login;

    /** Login → 注册 → notice → step 1 filled and passed: the open screens, step 2 last. */
    private java.util.List<ActivityController<?>> toStep2(String card, String name, String phone) {
        // Opened as a controller so finish can bring it back to the front later.
        login = open(UserLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        page(login.get(), 0).findViewById(R.id.btn_register).performClick();
        ActivityController<UserRegisterNoticeActivity> notice = openNext(login.get(), UserRegisterNoticeActivity.class);
        click(notice.get(), R.id.btn_next);
        ActivityController<UserRegisterStep1Activity> step1 = openNext(notice.get(), UserRegisterStep1Activity.class);
        fillStep1(step1.get(), card, name, phone, "abc123", "abc123");
        click(step1.get(), R.id.tv_city);
        // Index 1 of the city list is 包头市.
        choose(1);
        assertEquals("包头市", text(step1.get(), R.id.tv_city));
        click(step1.get(), R.id.btn_next);
        // The list holds notice, step 1 and step 2 in that order; callers append step 3 when one
        // runs.
        return new java.util.ArrayList<ActivityController<?>>(java.util.Arrays.asList(notice, step1,
                openNext(step1.get(), UserRegisterStep2Activity.class)));
    }

    private static void fillStep1(Activity step1, String card, String name, String phone, String password, String again) {
        type(step1, R.id.et_card, card);
        type(step1, R.id.et_name, name);
        type(step1, R.id.et_phone, phone);
        type(step1, R.id.et_password, password);
        type(step1, R.id.et_password_again, again);
    }

    /** Step 4: the SMS code as the member reads it, then 提交; every screen of the chain closes. */
    private void finish(java.util.List<ActivityController<?>> chain, String phone) {
        // The screen started from the chain's last one is step 4, which shows the phone given in
        // step 1.
        ActivityController<UserRegisterStep4Activity> step4 = openNext(chain.get(chain.size() - 1).get(), UserRegisterStep4Activity.class);
        assertEquals(phone, text(step4.get(), R.id.et_phone));
        click(step4.get(), R.id.btn_vercode);
        assertEquals("发送成功！", toast());
        type(step4.get(), R.id.et_vercode, server.lastPhoneCode(phone));
        click(step4.get(), R.id.btn_submit);
        assertEquals("注册成功", toast());
        assertTrue(step4.get().isFinishing());
        // Going back from the last screen to the first, each is already finishing, so a successful
        // registration closes the whole chain.
        for (int i = chain.size() - 1; i >= 0; i--) {
            assertTrue(back(chain.get(i)).isFinishing());
        }
        // back on the login screen the new member logs in
        back(login);
        // The new member logs in with the phone and the password abc123 from step 1; reaching the
        // buffer screen shows the server accepts them.
        TextView user = (TextView) page(login.get(), 0).findViewById(R.id.et_username);
        user.setText(phone);
        ((TextView) page(login.get(), 0).findViewById(R.id.et_password)).setText("abc123");
        page(login.get(), 0).findViewById(R.id.btn_login).performClick();
        settle();
        assertEquals(UserLoginBufferActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
    }

    @Test
    public void registerAsLicenceHolder() {
        java.util.List<ActivityController<?>> chain = toStep2("150104198811110037", "王强", "13704710003");
        click(chain.get(2).get(), R.id.btn_next); // 驾驶人 is chosen at first
        ActivityController<UserRegisterStep3ByCardActivity> step3 = openNext(chain.get(2).get(), UserRegisterStep3ByCardActivity.class);
        type(step3.get(), R.id.et_idcard, "150104198811110037");
        click(step3.get(), R.id.btn_next);
        chain.add(step3);
        finish(chain, "13704710003");
        // The registered member's licence number is the one entered in step 3.
        assertEquals("150104198811110037", NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().getJszh());
    }

    @Test
    public void registerAsVehicleOwner() throws Exception {
        java.util.List<ActivityController<?>> chain = toStep2("150203199007070025", "刘芳", "13904720002");
        Activity step2 = chain.get(2).get();
        click(step2, R.id.tr_type_3); // 普通用户 skips step 3
        click(step2, R.id.btn_next);
        // A 普通用户 goes straight from step 2 to step 4; the test stays on step 2 and picks another
        // type.
        assertEquals(UserRegisterStep4Activity.class.getName(), nextStarted(step2).getComponent().getClassName());
        click(step2, R.id.tr_type_2); // 机动车所有人
        click(step2, R.id.btn_next);
        ActivityController<UserRegisterStep3ByOwnerActivity> step3 = openNext(step2, UserRegisterStep3ByOwnerActivity.class);
        final Activity owner = step3.get();
        // The car type list loads after the screen opens, so the test waits until the field is
        // filled; 大型汽车 is first and 小型汽车 is index 1.
        waitFor(() -> !text(owner, R.id.tv_cartype).isEmpty());
        assertEquals("大型汽车", text(owner, R.id.tv_cartype));
        click(owner, R.id.tv_cartype);
        choose(1);
        assertEquals("小型汽车", text(owner, R.id.tv_cartype));
        assertEquals("蒙", text(owner, R.id.tv_sf));
        type(owner, R.id.et_carnum, "B67890");
        click(owner, R.id.btn_next);
        chain.add(step3);
        finish(chain, "13904720002");
        // The plate joins the province prefix 蒙 to the typed number, so B67890 becomes 蒙B67890.
        assertEquals("蒙B67890", NmgJJApplication.getUserInfo().getCarInfoResultList().get(0).getLicensePlate());
    }

    @Test
    public void step1ChecksItsFieldsAndTheServer() {
        Activity step1 = start(UserRegisterStep1Activity.class);
        click(step1, R.id.btn_next);
        assertEquals("请输入证件号码！", error(step1, R.id.et_card));
        // Seventeen digits fail the ID card's 18-digit rule.
        fillStep1(step1, "15010419881111003", "", "", "", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入正确的18位身份证号码!", error(step1, R.id.et_card));
        click(step1, R.id.tv_idcard_type);
        choose(3);
        assertEquals("护照", text(step1, R.id.tv_idcard_type));
        click(step1, R.id.btn_next); // the 18-digit rule is the 居民身份证's alone
        assertEquals("请输入真实姓名！", error(step1, R.id.et_name));
        fillStep1(step1, MEMBER_IDCARD, "", "", "", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入真实姓名！", error(step1, R.id.et_name));
        fillStep1(step1, MEMBER_IDCARD, "张伟", "", "", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入手机号码！", error(step1, R.id.et_phone));
        // This ten-digit number starting with 2 is refused.
        fillStep1(step1, MEMBER_IDCARD, "张伟", "2384710000", "", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入正确的手机号码！", error(step1, R.id.et_phone));
        fillStep1(step1, MEMBER_IDCARD, "张伟", MEMBER_PHONE, "", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入6-10位字母数字组合的密码！", error(step1, R.id.et_password));
        fillStep1(step1, MEMBER_IDCARD, "张伟", MEMBER_PHONE, "123456", "");
        click(step1, R.id.btn_next);
        assertEquals("请输入确认密码！", error(step1, R.id.et_password_again));
        // The all-digit 123456 is refused only now, because the empty confirmation was reported
        // first.
        fillStep1(step1, MEMBER_IDCARD, "张伟", MEMBER_PHONE, "123456", "123456");
        click(step1, R.id.btn_next);
        assertEquals("请输入6-10位字母数字组合的密码！", error(step1, R.id.et_password));
        fillStep1(step1, MEMBER_IDCARD, "张伟", MEMBER_PHONE, "abc123", "abc124");
        click(step1, R.id.btn_next);
        assertEquals("两次密码输入不一致！", error(step1, R.id.et_password_again));
        // A mismatch clears both password fields.
        assertEquals("", text(step1, R.id.et_password) + text(step1, R.id.et_password_again));
        fillStep1(step1, MEMBER_IDCARD, "张伟", MEMBER_PHONE, "abc123", "abc123");
        click(step1, R.id.btn_next);
        // Every field passes the screen's checks; the server refuses a phone already registered,
        // and nothing starts.
        assertEquals("该手机号已注册", toast());
        assertNull(nextStarted(step1));
    }

    @Test
    public void steps3And4CheckTheirFields() {
        // Step 2 stays open for the check at the end; the step 3 and step 4 screens below are
        // started on their own.
        Activity step2 = toStep2("150104198811110037", "王强", "13704710003").get(2).get();
        Activity byCard = start(UserRegisterStep3ByCardActivity.class);
        click(byCard, R.id.btn_next);
        assertEquals("请输入驾驶证号！", error(byCard, R.id.et_idcard));
        type(byCard, R.id.et_idcard, "15010419881111003");
        click(byCard, R.id.btn_next);
        assertEquals("请输入正确的18位驾驶证号！", error(byCard, R.id.et_idcard));
        Activity byOwner = start(UserRegisterStep3ByOwnerActivity.class);
        click(byOwner, R.id.btn_next);
        assertEquals("请输入车牌号码！", error(byOwner, R.id.et_carnum));
        type(byOwner, R.id.et_carnum, "B678");
        click(byOwner, R.id.btn_next);
        assertEquals("请输入正确的车牌号码！", error(byOwner, R.id.et_carnum));
        assertNull(nextStarted(byCard));
        assertNull(nextStarted(byOwner));
        Activity step4 = start(UserRegisterStep4Activity.class);
        click(step4, R.id.btn_submit);
        assertEquals("请获取验证码！", toast());
        click(step4, R.id.btn_vercode);
        click(step4, R.id.btn_submit);
        assertEquals("请输入验证码！", error(step4, R.id.et_vercode));
        // Five digits fail the format check; a six-digit code that differs from the one sent
        // reaches the server.
        type(step4, R.id.et_vercode, "12345");
        click(step4, R.id.btn_submit);
        assertEquals("请输入正确的验证码！", error(step4, R.id.et_vercode));
        String code = server.lastPhoneCode("13704710003");
        // Picks whichever of 111111 and 222222 differs from the code sent to this phone.
        type(step4, R.id.et_vercode, code.equals("111111") ? "222222" : "111111");
        click(step4, R.id.btn_submit);
        assertEquals("验证码错误", toast()); // the server checks the code
        // After the refusal neither step 4 nor step 2 has closed.
        assertTrue(!step4.isFinishing() && !step2.isFinishing());
    }

    @Test
    public void registerBy12123AccountFromTheLoginsSecondTab() {
        UserLoginActivity login = start(UserLoginActivity.class);
        click(login, R.id.tv_12123);
        // Tapping the 12123 tab shows its marker view.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.v_12123).getVisibility());
        page(login, 1).findViewById(R.id.btn_login).performClick(); // J06: the form makes no call
        settle();
        assertNull(nextStarted(login));
        page(login, 1).findViewById(R.id.btn_register).performClick();
        Activity step1 = openNext(login, UserRegister12123Step1Activity.class).get();
        assertEquals("居民身份证", text(step1, R.id.tv_card_type));
        type(step1, R.id.et_card, "150203199007070025");
        type(step1, R.id.et_dabh, "150200654321");
        click(step1, R.id.btn_next);
        Activity step2 = openNext(step1, UserRegister12123Step2Activity.class).get();
        // Step 2 tells the member the code went to the phone bound to the 12123 account.
        assertEquals("验证码已发送到您12123账户绑定的手机号", text(step2, R.id.tv_message));
        click(step2, R.id.btn_next);
        assertEquals("请输入验证码！", error(step2, R.id.et_vercode));
        type(step2, R.id.et_vercode, "12345");
        click(step2, R.id.btn_next);
        // Five digits count as an incomplete code.
        assertEquals("请输入完整的验证码！", error(step2, R.id.et_vercode));
    }

    @Test
    public void register12123ChecksTheCardAndTheServer() {
        Activity step1 = start(UserRegister12123Step1Activity.class);
        click(step1, R.id.btn_next);
        assertEquals("请输入证件号码！", error(step1, R.id.et_card));
        type(step1, R.id.et_card, "150203199007070025");
        // This file number does not match the card, which the server reports.
        type(step1, R.id.et_dabh, "150200000000");
        click(step1, R.id.btn_next);
        assertEquals("档案编号与证件号码不符", toast());
        // The card is already registered, so the server refuses and nothing starts.
        type(step1, R.id.et_card, MEMBER_IDCARD);
        click(step1, R.id.btn_next);
        assertEquals("该证件号码已注册", toast());
        assertNull(nextStarted(step1));
    }
}
