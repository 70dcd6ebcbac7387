/*
 * Tests the address book behind the points shop. setUp gives the member 1000 points, opens the
 * mall, waits for its three goods and taps exchange on the first. That leaves ShoppingActivity
 * open with its address list. newForm opens the blank add form and twoSaved seeds two stored
 * addresses. Each test drives AddAddressActivity or the list rows and checks both the screen and
 * the backend's stored maps. Reflection is used once, to empty a city's areas inside the region
 * picker dialog.
 */
package com.melberix.yuntie.ui.score.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.view.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    private Member m;
    private ActivityController<ShoppingActivity> shop;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        m.backend.person.score(m.id, 1000, "奖励");
        Member.personTab().getView().findViewById(R.id.rl_shopping_mall).performClick();
        ScoreMallActivity mall = Member.open(ScoreMallActivity.class).get();
        RecyclerView goods = mall.findViewById(R.id.rv_score_mall);
        // Waits until all three goods rows are bound before tapping, since the list fills
        // asynchronously.
        Async.until(() -> Member.rows(goods, R.id.bt_exchange_goods).size() == 3);
        Member.rows(goods, R.id.bt_exchange_goods).get(0).findViewById(R.id.bt_exchange_goods).performClick();
        shop = Member.open(ShoppingActivity.class);
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private List<View> addresses() {
        return Member.rows((RecyclerView) shop.get().findViewById(R.id.rv_user_address), R.id.tv_item_address_name);
    }

    /** Opens the add-address form from the shop's button once the first address load has landed. */
    private AddAddressActivity newForm() {
        View add = shop.get().findViewById(R.id.bt_shopping_add_address_blue);
        Async.until(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        return Member.open(AddAddressActivity.class).get();
    }

    /** Stores 张三 (the default) and 李四 after the first load, and waits until the shop lists both. */
    private List<Map<String, String>> twoSaved() {
        View add = shop.get().findViewById(R.id.bt_shopping_add_address_blue);
        Async.until(() -> add.getVisibility() == View.VISIBLE);
        // The list holds 张三 as default ("1") and 李四 as not ("-1"). The backend edits these maps
        // and this list in place, so tests read results straight from saved, and a
        // CopyOnWriteArrayList lets them read while it changes.
        List<Map<String, String>> saved = new CopyOnWriteArrayList<>(Arrays.asList(
                ScoreMallActivityTest.address("1", "张三", "1"), ScoreMallActivityTest.address("2", "李四", "-1")));
        m.backend.person.addresses.put(m.id, saved);
        // Pausing and resuming the shop makes it reload the addresses from the backend.
        shop.pause().resume();
        Async.until(() -> addresses().size() == 2);
        return saved;
    }

    private static void type(AddAddressActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void refused(AddAddressActivity a, String message) {
        // Each call checks one validation step: it taps OK and expects exactly the given refusal
        // toast.
        a.findViewById(R.id.bt_add_ok).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAnAddressPickedOnTheWheelsOnceTheFormPassesItsChecks() {
        AddAddressActivity a = newForm();
        // Checks run in order: name, phone, region, zip code, then street address. Each field is
        // filled only far enough to reach the next refusal.
        refused(a, "姓名不能空");
        type(a, R.id.et_user_name, "张三");
        // Ten digits are refused as a phone number.
        type(a, R.id.et_user_phone, "1380013800");
        refused(a, "请输入正确的手机号");
        type(a, R.id.et_user_phone, "13800138000");
        refused(a, "请选择省、市、区");

        a.findViewById(R.id.tv_select_address).performClick();
        View picker = Member.dialog();
        ((WheelView) picker.findViewById(R.id.wv_province)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wv_city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_area)).setCurrentItem(1);
        // Wheel indices 2, 1 and 1 are expected to give the province, city and area shown next,
        // stored with area_id 440305.
        Member.tap(picker, "确定");
        assertEquals("广东省深圳市南山区", Member.text(a, R.id.tv_select_address));

        // A five-digit zip code is refused; six digits pass.
        type(a, R.id.et_user_code, "51800");
        refused(a, "请输入正确的邮编");
        type(a, R.id.et_user_code, "518000");
        refused(a, "详细地址不能空");
        type(a, R.id.et_user_address, "科技园1号");
        a.findViewById(R.id.bt_add_ok).performClick();
        Async.until(a::isFinishing);
        shop.pause().resume();
        Async.until(() -> addresses().size() == 1);
        View row = addresses().get(0);
        assertEquals("收货人：张三", Member.text(row, R.id.tv_item_address_name));
        assertEquals("广东省深圳市南山区科技园1号", Member.text(row, R.id.tv_item_address_address));
        // The only address saved becomes the default.
        assertEquals("默认地址", Member.text(row, R.id.tv_item_address_text));
        assertEquals("440305", m.backend.person.addresses.get(m.id).get(0).get("area_id"));
    }

    @Test
    public void editsSetsTheDefaultAndDeletesAfterConfirming() {
        List<Map<String, String>> saved = twoSaved();

        // Editing the first row loads 张三's stored values into the form, with the region joined
        // from the province, city and area names.
        addresses().get(0).findViewById(R.id.tv_item_address_edit).performClick();
        AddAddressActivity a = Member.open(AddAddressActivity.class).get();
        assertEquals("张三", Member.text(a, R.id.et_user_name));
        assertEquals("北京市北京市东城区", Member.text(a, R.id.tv_select_address));
        type(a, R.id.et_user_address, "王府井2号");
        a.findViewById(R.id.bt_add_ok).performClick();
        // The edit changes the stored map in place, so the test watches saved instead of the
        // screen.
        Async.until(() -> "王府井2号".equals(saved.get(0).get("address")));
        Async.until(a::isFinishing);
        shop.pause().resume();

        // Making 李四 the default must also clear 张三's flag to "-1".
        addresses().get(1).findViewById(R.id.linear_default_address).performClick();
        Async.until(() -> "1".equals(saved.get(1).get("default_status")));
        assertEquals("-1", saved.get(0).get("default_status"));
        Async.until(() -> "默认地址".equals(Member.text(addresses().get(1), R.id.tv_item_address_text)));

        addresses().get(0).findViewById(R.id.tv_item_address_delete).performClick();
        // Deletion happens only after the confirm dialog's button is tapped.
        Member.tap(Member.dialog(), "确定");
        Async.until(() -> saved.size() == 1 && addresses().size() == 1);
        assertEquals("李四", saved.get(0).get("name"));
    }

    @Test
    public void aReusedRowShowingTheDefaultKeepsNoEarlierDefaultTap() {
        twoSaved();
        RecyclerView list = shop.get().findViewById(R.id.rv_user_address);
        View reused = addresses().get(1);
        // Rebinds 李四's row holder to 张三's position, as a recycled row would be, so it now shows
        // the default entry.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(reused), list.getChildViewHolder(addresses().get(0)).getAdapterPosition());
        assertEquals("默认地址", Member.text(reused, R.id.tv_item_address_text));
        // performClick returns false when no click listener is attached. So a row showing the
        // default must not keep the set-default listener from its earlier binding.
        assertFalse(reused.findViewById(R.id.linear_default_address).performClick());
    }

    @Test
    public void aCityWithoutAreasLeavesOnlyABlankArea() {
        AddAddressActivity a = newForm();
        a.findViewById(R.id.tv_select_address).performClick();
        // Reaches into the picker dialog's data to empty the area list of the third province's
        // first city before the wheels read it.
        Object province = ((List<?>) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mData")).get(2);
        Object city = ((List<?>) ReflectionHelpers.getField(province, "city")).get(0);
        ReflectionHelpers.setField(city, "area", new ArrayList<>());
        View picker = Member.dialog();
        ((WheelView) picker.findViewById(R.id.wv_province)).setCurrentItem(2);
        WheelView areas = picker.findViewById(R.id.wv_area);
        areas.setCurrentItem(2);
        // With no areas the area wheel cannot move off its first, blank item, so asking for index
        // 2 leaves it at 0.
        assertEquals(0, areas.getCurrentItem());
    }
}
