/*
 * Robolectric test that taps each entry on the personal tab, the score screen and the about screen
 * that leads to a web page. For each one it checks that a WebviewActivity opens showing the
 * expected title, that its WebView last loaded the backend's /v3/page/<key> address, and that
 * fetching that address returns HTML with the title inside an h3 heading.
 */
package com.melberix.yuntie.ui.webview;

import android.webkit.WebView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.person.widget.AboutUsActivity;
import com.melberix.yuntie.ui.person.widget.PersonalFragment;
import com.melberix.yuntie.ui.person.widget.ScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private Member m;

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        // Stops the backend that belongs to this test's Member, so that it does not outlive the
        // test.
        m.backend.stop();
    }

    @Test
    public void opensEachPageFromTheServer() throws Exception {
        PersonalFragment tab = Member.personTab();
        tab.getView().findViewById(R.id.rl_shopping_mall_yuntie).performClick();
        see("yunTieMall", "云贴商城");
        tab.getView().findViewById(R.id.rl_my_score).performClick();
        ScoreActivity score = Member.open(ScoreActivity.class).get();
        // Waits until Member.shows finds the rules entry, and only then taps it.
        Async.until(() -> Member.shows(score, "积分规则"));
        Member.tap(score, "积分规则");
        see("score_explain", "积分规则");
        tab.getView().findViewById(R.id.rl_about).performClick();
        AboutUsActivity about = Member.open(AboutUsActivity.class).get();
        Member.tap(about, "产品说明");
        see("pd_explain", "产品说明");
        Member.tap(about, "使用帮助");
        see("use_help", "使用帮助");
        Member.tap(about, "服务条款");
        see("clause", "服务条款");
    }

    private void see(String key, String title) throws Exception {
        WebviewActivity page = Member.open(WebviewActivity.class).get();
        assertTrue(Member.shows(page, title));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // For example, see("clause", "服务条款") expects the URL to be baseUrl() followed by
        // "/v3/page/clause".
        assertEquals(m.backend.baseUrl() + "/v3/page/" + key, url);
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes next() return the whole response body as one token, so
            // contains() checks the full page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>" + title + "</h3>"));
        }
    }
}
