/*
 * Tests for the pain evaluation list. The backend is filled by posting tolerance tests through the
 * presenter. The list then holds two rows more than were posted (10 posts give 12 rows, 12 give
 * 14) and loads 12 rows per page. Scrolling to the end at idle fetches the next page, or toasts
 * that there is no more when that page is empty, and tapping a row opens its evaluation in a web
 * view.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ToleranceBean;
import com.melberix.yuntie.ui.person.presenter.TolerancePresenterImpl;
import com.melberix.yuntie.ui.person.view.ToleranceTestView;
import com.melberix.yuntie.ui.webview.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    private Member m;
    /**
     * Counts success callbacks; postTests waits until it reaches the number posted.
     */
    private int posted;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /** Tolerance tests posted as the testing screen posts them; each makes a pain evaluation. */
    private void postTests(int n) {
        TolerancePresenterImpl presenter = new TolerancePresenterImpl(RuntimeEnvironment.getApplication(), new ToleranceTestView() {
            @Override
            public void getToleranceAcuSuccess(AcuLibraryBean.DataBean dataBean) {
            }

            @Override
            public void postToleranceSuccess(ToleranceBean.ValueBean valueBean) {
                posted++;
            }
        });
        for (int i = 0; i < n; i++) {
            // Every call posts the same test with two three-value arrays.
            presenter.postToleranceInfo(18, 2, 3, 4, new String[]{"100", "200", "300"}, new String[]{"300", "400", "500"});
        }
        // Waits until all n posts have been acknowledged, so the list loads the full set.
        Async.until(() -> posted == n);
    }

    @Test
    public void listsByPageAndOpensARowsPage() throws Exception {
        postTests(12);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        Async.until(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, a.findViewById(R.id.activity_base_load_empty_layout).getVisibility());
        rv.scrollToPosition(11);
        // Idling the main looper lets the scroll be laid out before the idle scroll state is
        // reported, which triggers the next-page load.
        shadowOf(Looper.getMainLooper()).idle();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 14 rows means the second page added the last two.
        Async.until(() -> rv.getAdapter().getItemCount() == 14);

        rv.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForLayoutPosition(1).itemView.performClick();
        WebviewActivity page = Member.open(WebviewActivity.class).get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(m.backend.baseUrl() + "/v3/memberhealthevaluate/info/id/12?come_where=1", url);
        // The web view only records the URL, so the page is fetched directly to check its content.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the scanner return the whole stream as a single token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("颈椎疼痛评价") && html.contains("中度") && html.contains("耐受值 500"));
        }
    }

    @Test
    public void anEmptyPagePastTheLastSaysThereIsNoMore() {
        postTests(10);
        CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        Async.until(() -> rv.getAdapter().getItemCount() == 12);
        // All 12 rows are already loaded, so scrolling to the end asks for a page past the last,
        // which is empty.
        Member.scrollToEnd(rv);
        Async.until(() -> a.getString(R.string.toast_no_more).equals(ShadowToast.getTextOfLatestToast()));
    }
}
