/*
 * Robolectric tests of the message list, using messages stored in the backend records for the
 * member. They check that the first load shows twelve items and reaching the end grows the list to
 * fourteen. They also check that opening a message changes its stored read status, that an empty
 * list shows its placeholder, and that a load-more which fails for lack of a token can be retried
 * once the token is back.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private Member m;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /** Stores twelve messages and opens the list once its first page shows all of them. */
    private MessageListActivity twelveListed() {
        // Stores titles "消息1" to "消息12" with contents "内容1" to "内容12", in that order.
        for (int i = 1; i <= 12; i++) m.backend.records.message(m.id, "消息" + i, "内容" + i);
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        Async.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 12);
        return a;
    }

    @Test
    public void listsByPageAndOpensAMessageMarkedReadOnTheServer() {
        MessageListActivity a = twelveListed();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Scrolls to the last position, lets the layout settle, then calls onScrollStateChanged
        // with IDLE by hand to stand for the end of a user scroll, which the test expects to load
        // the next page.
        rv.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Twelve messages are stored, yet a count of 14 is awaited after the extra load.
        Async.until(() -> rv.getAdapter().getItemCount() == 14);

        rv.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap happens after scrolling back near the top. After opening, the first stored
        // record reads "1" while the second keeps "-1".
        Member.tap(a, "消息12");
        MessageDetailActivity detail = Member.open(MessageDetailActivity.class).get();
        assertEquals("消息12", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The content view shows the text with two leading spaces.
        assertEquals("  内容12", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        List<Map<String, String>> stored = m.backend.records.messages.get(m.id);
        assertEquals("1", stored.get(0).get("read_status"));
        assertEquals("-1", stored.get(1).get("read_status"));
    }

    @Test
    public void anEmptyListShowsItsPlaceholder() {
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        Async.until(() -> a.findViewById(R.id.recyclerview).getVisibility() == View.GONE);
        assertTrue(Member.shows(a, "暂无数据！"));
    }

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() {
        MessageListActivity a = twelveListed();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // The real token is saved so it can be restored; with it emptied, the next load ends with
        // the "请先登录" toast.
        String token = SPUtil.getString(a, SPUtil.TOKEN, "");
        SPUtil.putString(a, SPUtil.TOKEN, "");
        Member.scrollToEnd(rv);
        Async.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        SPUtil.putString(a, SPUtil.TOKEN, token);
        // With the token back, a second scroll to the end retries the load and reaches 14 items.
        Member.scrollToEnd(rv);
        Async.until(() -> rv.getAdapter().getItemCount() == 14);
    }
}
