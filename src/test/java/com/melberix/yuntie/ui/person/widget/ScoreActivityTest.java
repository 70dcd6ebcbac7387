/*
 * Robolectric tests of the score screen, opened from the personal tab's score row, using score
 * entries added to the stub backend. They check the total and that rows come ten to a page, newest
 * first, with signed amounts. They also check that scrolling to the end loads the rest, that
 * pulling to refresh returns to one page, that an empty history shows its placeholder, and that a
 * refresh which fails for lack of a token can be pulled again.
 */
package com.melberix.yuntie.ui.person.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    private Member m;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /**
     * Clicks the score row on a newly opened personal tab and returns the ScoreActivity that the
     * click started.
     */
    private ScoreActivity open() {
        Member.personTab().getView().findViewById(R.id.rl_my_score).performClick();
        return Member.open(ScoreActivity.class).get();
    }

    @Test
    public void showsTheBalanceAndTheHistoryWithRefreshAndLoadMore() {
        // Eleven credits of 10 to 110 sum to 10 × 66 = 660, and the debit of 50 then leaves the
        // total of 610 that is awaited below.
        for (int i = 1; i <= 11; i++) m.backend.person.score(m.id, 10 * i, "治疗奖励" + i);
        m.backend.person.score(m.id, -50, "兑换保温杯");
        ScoreActivity a = open();
        Async.until(() -> "610".equals(Member.text(a, R.id.tv_score_total)));
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // The first page holds ten of the twelve entries, newest first: the debit, then +110.
        Async.until(() -> Member.rows(list, R.id.tv_score_amount).size() == 10);
        View debit = Member.rows(list, R.id.tv_score_amount).get(0);
        assertEquals("兑换保温杯", Member.text(debit, R.id.tv_score_content));
        // Debits show their minus sign and credits a leading plus.
        assertEquals("-50", Member.text(debit, R.id.tv_score_amount));
        assertEquals("+110", Member.text(Member.rows(list, R.id.tv_score_amount).get(1), R.id.tv_score_amount));

        Member.scrollToEnd(list);
        // Loading more brings all twelve rows, with the oldest, +10, at index 11.
        Async.until(() -> Member.rows(list, R.id.tv_score_amount).size() == 12);
        assertEquals("+10", Member.text(Member.rows(list, R.id.tv_score_amount).get(11), R.id.tv_score_amount));

        // Adds a new entry and pulls the list; the entry then leads, and only one page of ten rows
        // is shown again.
        m.backend.person.score(m.id, 5, "分享");
        Member.pull(list);
        Async.until(() -> "分享".equals(Member.text(Member.rows(list, R.id.tv_score_content).get(0), R.id.tv_score_content)));
        List<View> rows = Member.rows(list, R.id.tv_score_amount);
        assertEquals(10, rows.size());
    }

    @Test
    public void anEmptyHistoryShowsItsPlaceholder() {
        ScoreActivity a = open();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        Async.until(() -> "0".equals(Member.text(a, R.id.tv_score_total)));
        assertEquals("暂无数据！", Member.text(Member.rows(list, R.id.load_empty_tv).get(0), R.id.load_empty_tv));
    }

    @Test
    public void aFailedRefreshCanBePulledAgain() {
        m.backend.person.score(m.id, 10, "治疗奖励");
        ScoreActivity a = open();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        Async.until(() -> Member.rows(list, R.id.tv_score_amount).size() == 1);
        // Saves and clears the token so the next pull fails with the "请先登录" toast.
        String token = SPUtil.getString(a, SPUtil.TOKEN, "");
        SPUtil.putString(a, SPUtil.TOKEN, "");
        Member.pull(list);
        Async.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        SPUtil.putString(a, SPUtil.TOKEN, token);
        // Adds a new entry before the second pull; two rows then show that the refresh ran again
        // after the failure.
        m.backend.person.score(m.id, 5, "分享");
        Member.pull(list);
        Async.until(() -> Member.rows(list, R.id.tv_score_amount).size() == 2);
    }
}
