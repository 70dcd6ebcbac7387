/*
 * Checks the exchange history, reached from the personal tab through ScoreActivity. Tests either
 * seed orders in the backend stub or leave none, then wait for ShoppingRecordsActivity's list or
 * its empty message. The order helper fills every field with fixed values except name, status and
 * remark.
 */
package com.melberix.yuntie.ui.score.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.person.widget.ScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShoppingRecordsActivityTest {

    private Member m;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private ShoppingRecordsActivity open() {
        Member.personTab().getView().findViewById(R.id.rl_my_score).performClick();
        Member.open(ScoreActivity.class).get().findViewById(R.id.btn_exchange_record).performClick();
        return Member.open(ShoppingRecordsActivity.class).get();
    }

    /**
     * Builds an order row. Status "1", "2" and "-1" are expected to read 申请中, 已完成 and 已拒绝 in the
     * list.
     */
    private static Map<String, String> order(String name, String status, String remark) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("goods_name", name);
        o.put("create_time", "1700000000");
        o.put("order_score", "300");
        o.put("goods_number", "1");
        o.put("goods_picture", "");
        o.put("apply_status", status);
        o.put("remark", remark);
        return o;
    }

    @Test
    public void showsPastExchangesWithTheirStatus() {
        m.backend.person.orders.put(m.id, Arrays.asList(order("保温杯", "1", ""),
                order("电极片", "2", ""), order("靠枕", "-1", "库存不足")));
        ShoppingRecordsActivity a = open();
        RecyclerView list = a.findViewById(R.id.rv_score_mall);
        Async.until(() -> Member.rows(list, R.id.tv_item_shopstatus).size() == 3);
        List<View> rows = Member.rows(list, R.id.tv_item_shopstatus);
        assertEquals("申请中", Member.text(rows.get(0), R.id.tv_item_shopstatus));
        assertEquals("x1", Member.text(rows.get(0), R.id.tv_item_goods_num));
        // The refusal line stays hidden for orders that were not refused.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.linear_item_goodrefuse).getVisibility());
        assertEquals("已完成", Member.text(rows.get(1), R.id.tv_item_shopstatus));
        assertEquals("已拒绝", Member.text(rows.get(2), R.id.tv_item_shopstatus));
        // A refused order shows its remark as the reason.
        assertEquals("库存不足", Member.text(rows.get(2), R.id.tv_item_goods_refuse));
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.linear_item_goodrefuse).getVisibility());
    }

    @Test
    public void noExchangesShowsThePlaceholder() {
        ShoppingRecordsActivity a = open();
        // No orders are seeded, so the list shows its placeholder text.
        Async.until(() -> Member.shows(a, "暂无数据！"));
    }
}
