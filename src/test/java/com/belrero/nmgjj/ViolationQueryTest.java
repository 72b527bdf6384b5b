package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.fragment.WeifaQueryForCarInfoFragment;
import com.belrero.nmgjj.fragment.WeifaQueryForCardInfoFragment;
import com.belrero.nmgjj.fragment.WeifajiaofaQueryFragment;
import com.belrero.nmgjj.model.CaptchaMDL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 违法查询: by plate and engine number, by licence and file number, by decision number, each with a captcha (J38-J40). */
public class ViolationQueryTest extends AppTestBase {

    @Test
    public void byPlateAndEngineNumber() throws Exception { // J38
        loginMember();
        WeifaQueryActivity q = start(WeifaQueryActivity.class);
        assertEquals("违法查询", q.getTitle());
        Fragment car = page(q, WeifaQueryForCarInfoFragment.class);
        carType(car, 1);
        assertEquals("小型汽车", value(car, R.id.tv_cartype));
        query(car, R.id.et_carnum, "A12345", R.id.et_fdjh, "6789");
        Intent next = nextStarted(q);
        assertEquals("蒙A12345", next.getStringExtra("carnum"));
        CarIlleaglActivity found = start(CarIlleaglActivity.class, next);
        assertEquals("蒙A12345", found.getTitle());
        assertEquals("3", text(found, R.id.tv_num));
        assertEquals("¥400", text(found, R.id.tv_fkje));
        assertEquals("6分", text(found, R.id.tv_wfjfs));
        assertEquals(3, ((ListView) found.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }

    @Test
    public void byLicenceAndFileNumber() throws Exception { // J39
        WeifaQueryActivity q = start(WeifaQueryActivity.class);
        click(q, R.id.tv_cardinfo);
        query(page(q, WeifaQueryForCardInfoFragment.class), R.id.et_jszh, "150102198503150012", R.id.et_dabh, "150100123456");
        DriverIlleaglActivity found = start(DriverIlleaglActivity.class, nextStarted(q));
        assertEquals("驾驶证违章", found.getTitle());
        assertEquals("3分", text(found, R.id.tv_wfjfs));
        assertEquals("京藏高速呼和浩特段K465", row(found, R.id.tv_address));
    }

    @Test
    public void byDecisionNumber() throws Exception { // J40
        WeifaQueryActivity q = start(WeifaQueryActivity.class);
        click(q, R.id.tv_cardinfo);
        query(page(q, WeifaQueryForCardInfoFragment.class), R.id.et_jszh, "150102198503150012", R.id.et_dabh, "150100123456");
        nextStarted(q);
        click(q, R.id.tv_jdsbhinfo);
        query(page(q, WeifajiaofaQueryFragment.class), R.id.et_jdsbh, "150104100011111", 0, null);
        DriverIlleaglActivity found = start(DriverIlleaglActivity.class, nextStarted(q));
        assertEquals("1分", text(found, R.id.tv_wfjfs));
        assertEquals("驾驶机动车不按规定使用灯光的", row(found, R.id.tv_detail));
        assertEquals(1, ((ListView) found.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }

    @Test
    public void queryFormChecks() throws Exception { // J38-J40
        loginMember();
        WeifaQueryActivity q = start(WeifaQueryActivity.class);
        Fragment car = page(q, WeifaQueryForCarInfoFragment.class);
        assertEquals("请输入车牌号码！", error(car, R.id.et_carnum, "", R.id.et_carnum));
        assertEquals("请输入正确的车牌号码！", error(car, R.id.et_carnum, "A123", R.id.et_carnum));
        set(car, R.id.et_carnum, "A12345");
        assertEquals("请输入发动机号后四位！", error(car, R.id.et_fdjh, "", R.id.et_fdjh));
        assertEquals("请输入正确的发动机号后四位！", error(car, R.id.et_fdjh, "678", R.id.et_fdjh));
        set(car, R.id.et_fdjh, "6789");
        assertEquals("请输入验证码！", error(car, R.id.et_vercode, "", R.id.et_vercode));
        set(car, R.id.et_vercode, "0000");
        click(car, R.id.btn_query);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        carType(car, 9); // 小型新能源汽车
        query(car, R.id.et_carnum, "C33221", R.id.et_fdjh, "2468");
        assertEquals("该车辆暂无违法", ShadowToast.getTextOfLatestToast());

        click(q, R.id.tv_cardinfo);
        Fragment card = page(q, WeifaQueryForCardInfoFragment.class);
        assertEquals("请输入驾驶证号！", error(card, R.id.et_jszh, "", R.id.et_jszh));
        assertEquals("请输入档案编号！", error(card, R.id.et_jszh, "150102198503150012", R.id.et_dabh));
        query(card, R.id.et_dabh, "150100999999", 0, null);
        assertEquals("档案编号不正确", ShadowToast.getTextOfLatestToast());

        click(q, R.id.tv_jdsbhinfo);
        Fragment decision = page(q, WeifajiaofaQueryFragment.class);
        assertEquals("请输入决定书编号！", error(decision, R.id.et_jdsbh, "", R.id.et_jdsbh));
        query(decision, R.id.et_jdsbh, "150100100099999", 0, null);
        assertEquals("该驾驶人暂无违法", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(q));
    }

    private static Fragment page(WeifaQueryActivity q, Class<?> cls) {
        for (Fragment f : q.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** Picks the vehicle type at that position of the type list. */
    private static void carType(Fragment car, int position) {
        click(car, R.id.tv_cartype);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list)).performItemClick(null, position, position);
    }

    /** Fills one or two fields, types the captcha the form shows, and queries. */
    private void query(Fragment form, int id1, String text1, int id2, String text2) throws Exception {
        set(form, id1, text1);
        if (text2 != null) {
            set(form, id2, text2);
        }
        java.lang.reflect.Field shown = form.getClass().getDeclaredField("mdl");
        shown.setAccessible(true);
        set(form, R.id.et_vercode, server.captchaAnswer(((CaptchaMDL) shown.get(form)).getUuid()));
        click(form, R.id.btn_query);
    }

    /** Types text into a field, queries, and reads the error the form marks on the field checked. */
    private static String error(Fragment form, int id, String text, int checked) {
        set(form, id, text);
        click(form, R.id.btn_query);
        return ((TextView) form.getView().findViewById(checked)).getError().toString();
    }

    private static void set(Fragment form, int id, String text) {
        ((TextView) form.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment form, int id) {
        form.getView().findViewById(id).performClick();
        settle();
    }

    private static String value(Fragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /** A text of the first row of the result list. */
    private static String row(DriverIlleaglActivity found, int id) {
        ListView lv = (ListView) found.findViewById(R.id.lv_listview);
        return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
    }
}
