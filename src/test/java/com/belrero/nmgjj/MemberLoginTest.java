/*
 * Robolectric tests for member login on the first page of the login screen's pager: a valid
 * ID-card login that passes through the buffer screen, lands on the profile and records the push
 * account, and the field checks and the server's refusal. The login helper fills page 0's fields,
 * taps its button and settles.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.util.AuthLoginUtil;
import com.belrero.nmgjj.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J05 member login, J06 the 12123 login tab. */
public class MemberLoginTest extends MemberTestBase {

    private static void login(UserLoginActivity login, String user, String password) {
        // Page 0 is the member login form; page 1 is the 12123 tab.
        View page = page(login, 0);
        ((TextView) page.findViewById(R.id.et_username)).setText(user);
        ((TextView) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
        settle();
    }

    @Test
    public void loginByIdCardContinuesToTheGatedScreenAndRegistersPush() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_wode);
        click(main, R.id.ll_userinfo);
        UserLoginActivity login = openNext(main, UserLoginActivity.class).get();
        login(login, MEMBER_IDCARD, "123456");
        assertEquals("张伟", NmgJJApplication.getUserInfo().getName());
        // The MD5 of the password is saved as the third credential.
        assertEquals(StringUtils.md5("123456"), AuthLoginUtil.getInstance(login).getUserinfo()[2]);
        Intent toBuffer = nextStarted(login);
        UserLoginBufferActivity buffer = open(UserLoginBufferActivity.class, toBuffer).get();
        // Robolectric does not pass results between activities, so the buffer screen's result code
        // and intent are handed back by hand.
        shadowOf(login).receiveResult(toBuffer, shadowOf(buffer).getResultCode(), shadowOf(buffer).getResultIntent());
        settle();
        assertEquals("登录成功", toast());
        assertEquals(UserInfoActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Push registration stores the account 1 in these preferences.
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("tpush_stand_in", 0).getString("account", null));
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersRefusal() {
        UserLoginActivity login = start(UserLoginActivity.class);
        TextView user = (TextView) page(login, 0).findViewById(R.id.et_username);
        TextView password = (TextView) page(login, 0).findViewById(R.id.et_password);
        login(login, "", "");
        assertEquals("请输入手机号或身份证号！", user.getError().toString());
        // A ten-digit number is neither a phone number nor an ID card.
        login(login, "1384710000", "123456");
        assertEquals("手机号或身份证号有误！", user.getError().toString());
        login(login, MEMBER_PHONE, "");
        assertEquals("请输入密码", password.getError().toString());
        // A wrong password reaches the server, whose refusal is toasted; nothing starts and no one
        // is logged in.
        login(login, MEMBER_PHONE, "654321");
        assertEquals("账号或密码错误", toast());
        assertNull(nextStarted(login));
        assertFalse(NmgJJApplication.isLogin());
    }
}
