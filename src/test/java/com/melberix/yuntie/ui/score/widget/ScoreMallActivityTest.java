/*
 * Exercises the points mall. Each test seeds goods, points or addresses in the backend stub and
 * opens ScoreMallActivity from the personal tab. It then follows a tap to ScoreDetailsActivity,
 * ShoppingActivity or ShopingSuccessActivity. mall() waits until the points label has loaded
 * before returning, so callers can read it at once. AddAddressActivityTest also uses the address
 * helper to build stored addresses.
 */
package com.melberix.yuntie.ui.score.widget;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreMallActivityTest {

    private Member m;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private ScoreMallActivity mall() {
        Member.personTab().getView().findViewById(R.id.rl_shopping_mall).performClick();
        ScoreMallActivity mall = Member.open(ScoreMallActivity.class).get();
        // The label starts with "我的积分：" only once the score has loaded.
        Async.until(() -> Member.text(mall, R.id.tv_my_score_in_mall).startsWith("我的积分："));
        return mall;
    }

    private static List<View> goods(ScoreMallActivity mall) {
        return Member.rows((RecyclerView) mall.findViewById(R.id.rv_score_mall), R.id.tv_goods_name);
    }

    /**
     * Builds a stored address with the backend's field names, all in the same district. The id
     * also shapes the street line, so id "1" gives 长安街1号. isDefault is "1" for the default and
     * "-1" otherwise.
     */
    static Map<String, String> address(String id, String name, String isDefault) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("name", name);
        a.put("phone", "13800138000");
        a.put("province_id", "110000");
        a.put("province_name", "北京市");
        a.put("city_id", "110100");
        a.put("city_name", "北京市");
        a.put("area_id", "110101");
        a.put("area_name", "东城区");
        a.put("address", "长安街" + id + "号");
        a.put("zip_code", "100010");
        a.put("default_status", isDefault);
        return a;
    }

    @Test
    public void browsesPageByPageAndOpensTheTappedGoods() {
        // Adds twenty goods named 商品4 to 商品23 after the three the backend already holds, for 23 in
        // all.
        for (int i = 4; i <= 23; i++) m.backend.person.addGoods("商品" + i, 100, "简介" + i);
        m.backend.person.score(m.id, 1000, "奖励");
        ScoreMallActivity mall = mall();
        assertEquals("我的积分：1000", Member.text(mall, R.id.tv_my_score_in_mall));
        // The first page holds 20 rows; the other three arrive only after scrolling to the end.
        Async.until(() -> goods(mall).size() == 20);
        View first = goods(mall).get(0);
        assertEquals("保温杯", Member.text(first, R.id.tv_goods_name));
        assertEquals("300", Member.text(first, R.id.tv_goods_score));
        assertEquals("304不锈钢，500ml", Member.text(first, R.id.tv_goods_desp));

        Member.scrollToEnd((RecyclerView) mall.findViewById(R.id.rv_score_mall));
        Async.until(() -> goods(mall).size() == 23);
        // Row 21 is 商品22. The three stock goods fill rows 0 to 2 and 商品4 starts at row 3, so row i
        // holds 商品(i+1).
        goods(mall).get(21).performClick();
        ScoreDetailsActivity details = Member.open(ScoreDetailsActivity.class).get();
        Async.until(() -> "商品22".equals(Member.text(details, R.id.tv_goods_name)));
        assertEquals("简介22", Member.text(details, R.id.tv_goods_introduce));
    }

    @Test
    public void tooFewPointsAreRefused() {
        m.backend.person.score(m.id, 400, "奖励");
        ScoreMallActivity mall = mall();
        Async.until(() -> goods(mall).size() == 3);
        // With 400 points, the second goods cannot be exchanged from the list, nor the third from
        // its details screen.
        goods(mall).get(1).findViewById(R.id.bt_exchange_goods).performClick();
        assertEquals("您积分不足，不能兑换", ShadowToast.getTextOfLatestToast());
        goods(mall).get(2).performClick();
        ScoreDetailsActivity details = Member.open(ScoreDetailsActivity.class).get();
        Async.until(() -> "按摩靠枕".equals(Member.text(details, R.id.tv_goods_name)));
        // Clears the earlier toast so the next assertion can only pass on a fresh refusal.
        ShadowToast.reset();
        details.findViewById(R.id.btn_goods_exchange).performClick();
        assertEquals("您积分不足，不能兑换", ShadowToast.getTextOfLatestToast());
        // A refusal must start no activity and leave the points untouched.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(400, m.backend.person.integral(m.id));
    }

    @Test
    public void redeemsToTheDefaultAddress() {
        m.backend.person.score(m.id, 1000, "奖励");
        // 张三, the second address, is the default, so the shop should preselect row 1.
        m.backend.person.addresses.put(m.id, new java.util.concurrent.CopyOnWriteArrayList<>(java.util.Arrays.asList(
                address("1", "李四", "-1"), address("2", "张三", "1"))));
        ScoreMallActivity mall = mall();
        Async.until(() -> goods(mall).size() == 3);
        goods(mall).get(0).performClick();
        ScoreDetailsActivity details = Member.open(ScoreDetailsActivity.class).get();
        Async.until(() -> "保温杯".equals(Member.text(details, R.id.tv_goods_name)));
        details.findViewById(R.id.btn_goods_exchange).performClick();
        ShoppingActivity shop = Member.open(ShoppingActivity.class).get();
        RecyclerView list = shop.findViewById(R.id.rv_user_address);
        Async.until(() -> Member.rows(list, R.id.tv_item_address_name).size() == 2);
        View chosen = Member.rows(list, R.id.tv_item_address_name).get(1);
        // The preselected row's top strip is drawn in the blue_3e color.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.blue_3e),
                ((ColorDrawable) chosen.findViewById(R.id.view_item_address_top).getBackground()).getColor());

        // Raising the count to 2 at 300 points each makes a 600-point order. That leaves 1000 -
        // 600 = 400 points, with the order sent to address id 2.
        shop.findViewById(R.id.bt_goods_add).performClick();
        assertEquals("2", Member.text(shop, R.id.tv_goods_count));
        shop.findViewById(R.id.bt_shopping_ok).performClick();
        ShopingSuccessActivity success = Member.open(ShopingSuccessActivity.class).get();
        assertEquals(400, m.backend.person.integral(m.id));
        Map<String, String> order = m.backend.person.orders.get(m.id).get(0);
        assertEquals("保温杯", order.get("goods_name"));
        assertEquals("2", order.get("goods_number"));
        assertEquals("600", order.get("order_score"));
        assertEquals("2", order.get("address_id"));
        success.findViewById(R.id.bt_know).performClick();
        assertEquals(true, success.isFinishing());
    }
}
