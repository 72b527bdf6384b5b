/*
 * Drives the address screens end to end. Addresses are put on record through ManagementBusinessWS,
 * and the list is then opened from the profile screen. Rows are read and clicked inside that list.
 * The tests cover default marking and delete, adding through the province and city pickers, each
 * validation message in turn, editing with prefilled fields, the city choices of the address's
 * province, and a refusal toast.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.nmgjj.webserver.ManagementBusinessWS;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J17 address list, default, delete; J18 add an address; J19 edit one. */
public class AddressBookTest extends MemberTestBase {

    /**
     * Set by addresses() so a later test can add an address directly for the same member.
     */
    private String memberId;

    /** The address list, opened from the profile's 联系地址 row, with the given addresses on record. */
    private ActivityController<UserAddressActivity> addresses(String... consignees) {
        memberId = loginMember().getId();
        for (int i = 0; i < consignees.length; i++) {
            // The first address is passed "0" and later ones "1"; in these tests the row added
            // with "0" is the one shown as default. Phones and streets differ by index, e.g.
            // 13847100001 and 新华大街2号 for the second.
            new ManagementBusinessWS(RuntimeEnvironment.getApplication()).addMailPostAddress(memberId, i == 0 ? "0" : "1",
                    consignees[i], "1384710000" + i, "010010", "新华大街" + (i + 1) + "号", "内蒙古自治区", "呼和浩特市");
        }
        Activity info = start(UserInfoActivity.class);
        click(info, R.id.ll_change_address);
        return openNext(info, UserAddressActivity.class);
    }

    private static View row(Activity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.lv_listview);
        // getChildAt counts from the first visible row, so the position is shifted; a row off
        // screen gives null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String rowText(Activity list, int position, int id) {
        TextView view = (TextView) row(list, position).findViewById(id);
        // A hidden text reads as "", which is how a missing default tag is checked.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static int rows(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.lv_listview);
        // A hidden list counts as zero rows, even if its adapter still holds items.
        return lv.getVisibility() == View.VISIBLE ? lv.getAdapter().getCount() : 0;
    }

    @Test
    public void listSetDefaultAndDelete() {
        Activity list = addresses("张伟", "李娜").get();
        assertEquals("联系地址", text(list, R.id.base_tv_title));
        assertEquals(2, rows(list));
        assertEquals("李娜", rowText(list, 1, R.id.tv_name));
        assertEquals("内蒙古自治区呼和浩特市新华大街2号", rowText(list, 1, R.id.tv_address));
        assertFalse(rowText(list, 0, R.id.tv_default).isEmpty());
        assertEquals("", rowText(list, 1, R.id.tv_default));
        // Makes 李娜 the default; settle runs the posted result before the toast is read.
        row(list, 1).findViewById(R.id.ll_default).performClick();
        settle();
        assertEquals("设置成功", toast());
        // The old default, 张伟, loses its tag, so only one row is marked.
        assertEquals("", rowText(list, 0, R.id.tv_default));
        assertFalse(rowText(list, 1, R.id.tv_default).isEmpty());
        // Deletes 张伟, which leaves 李娜 at position 0.
        row(list, 0).findViewById(R.id.ll_delete).performClick();
        settle();
        assertEquals("删除成功！", toast());
        assertEquals(1, rows(list));
        assertEquals("李娜", rowText(list, 0, R.id.tv_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_add_address).getVisibility());
    }

    private static void fill(Activity screen, String name, String phone, String zip, String address) {
        type(screen, R.id.et_name, name);
        type(screen, R.id.et_phone, phone);
        type(screen, R.id.et_zipcode, zip);
        type(screen, R.id.et_address, address);
    }

    @Test
    public void addAnAddressWhenThereIsNone() {
        ActivityController<UserAddressActivity> list = addresses();
        // With no addresses on record, the empty-state add block is visible.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.ll_add_address).getVisibility());
        click(list.get(), R.id.btn_add_address);
        Activity add = openNext(list.get(), AddAddressActivity.class).get();
        assertEquals("内蒙古自治区", text(add, R.id.tv_provice));
        assertEquals("呼和浩特市", text(add, R.id.tv_city));
        click(add, R.id.tv_provice);
        // Province index 1 is 北京市. Index 0 brings 内蒙古自治区 back, whose city index 1 is 包头市, as the
        // saved address confirms.
        choose(1);
        assertEquals("北京市", text(add, R.id.tv_provice));
        click(add, R.id.tv_provice);
        choose(0);
        click(add, R.id.tv_city);
        choose(1);
        assertEquals("包头市", text(add, R.id.tv_city));
        fill(add, "王强", "13704710003", "014010", "钢铁大街8号");
        // Clicks the default switch; afterwards the saved row is expected to show the default tag.
        click(add, R.id.iv_switch);
        click(add, R.id.btn_add_address);
        assertEquals("添加成功！", toast());
        assertTrue(add.isFinishing());
        Activity shown = back(list);
        assertEquals(1, rows(shown));
        assertEquals("内蒙古自治区包头市钢铁大街8号", rowText(shown, 0, R.id.tv_address));
        assertFalse(rowText(shown, 0, R.id.tv_default).isEmpty());
    }

    @Test
    public void addChecksItsFields() {
        loginMember();
        Activity add = start(AddAddressActivity.class);
        // Columns: name, phone, zip, address, field id name, expected error. Each step adds one
        // valid field so that the next check is reached. The 10-digit phone and the 5-digit zip
        // test the format messages.
        String[][] steps = {
                {"", "", "", "", "et_name", "请输入收件人姓名！"},
                {"王强", "", "", "", "et_phone", "请输入手机号码！"},
                {"王强", "1370471000", "", "", "et_phone", "请输入正确的手机号码！"},
                {"王强", "13704710003", "", "", "et_zipcode", "请输入邮政编码！"},
                {"王强", "13704710003", "01401", "", "et_zipcode", "请输入6位邮政编码！"},
                {"王强", "13704710003", "014010", "", "et_address", "请输入详细地址！"},
        };
        for (String[] step : steps) {
            fill(add, step[0], step[1], step[2], step[3]);
            click(add, R.id.btn_add_address);
            // The field id is looked up by its name from column 4.
            assertEquals(step[5], error(add, add.getResources().getIdentifier(step[4], "id", add.getPackageName())));
        }
        // No step passes validation, so the screen stays open.
        assertFalse(add.isFinishing());
    }

    private Activity editRow(ActivityController<UserAddressActivity> list, int position) {
        row(list.get(), position).findViewById(R.id.ll_edit).performClick();
        settle();
        return openNext(list.get(), UserChangeAddressActivity.class).get();
    }

    @Test
    public void editAnAddress() {
        ActivityController<UserAddressActivity> list = addresses("张伟");
        Activity edit = editRow(list, 0);
        assertEquals("张伟", text(edit, R.id.et_name));
        assertEquals("新华大街1号", text(edit, R.id.et_address));
        assertEquals("呼和浩特市", text(edit, R.id.tv_city));
        type(edit, R.id.et_name, "张伟伟");
        click(edit, R.id.tv_city);
        // City index 2 gives 乌海市, as the final address shows; the switch click clears the default
        // tag this "0" address had.
        choose(2);
        click(edit, R.id.iv_switch);
        click(edit, R.id.btn_change_address);
        assertEquals("修改成功", toast());
        assertTrue(edit.isFinishing());
        Activity shown = back(list);
        assertEquals("张伟伟", rowText(shown, 0, R.id.tv_name));
        assertEquals("内蒙古自治区乌海市新华大街1号", rowText(shown, 0, R.id.tv_address));
        assertEquals("", rowText(shown, 0, R.id.tv_default));
    }

    @Test
    public void editOffersTheCitiesOfTheAddressesProvince() {
        ActivityController<UserAddressActivity> list = addresses();
        // The only address is in 河北省, so the city picker must offer that province's cities, where
        // index 0 is 石家庄市.
        new ManagementBusinessWS(list.get()).addMailPostAddress(memberId, "0", "张伟", "13847100000", "050000", "中山路1号", "河北省", "唐山市");
        back(list);
        Activity edit = editRow(list, 0);
        click(edit, R.id.tv_city);
        choose(0);
        assertEquals("石家庄市", text(edit, R.id.tv_city));
    }

    @Test
    public void editShowsTheServersRefusal() {
        Activity edit = editRow(addresses("张伟"), 0);
        // An empty street is submitted; the expected toast is the server's refusal, and the edit
        // screen stays open.
        type(edit, R.id.et_address, "");
        click(edit, R.id.btn_change_address);
        assertEquals("请填写完整的收件信息", toast());
        assertFalse(edit.isFinishing());
    }
}
