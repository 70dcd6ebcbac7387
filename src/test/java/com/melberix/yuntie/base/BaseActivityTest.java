/*
 * Three tests drive a minimal Screen activity and a Part fragment through Robolectric to pin down
 * the load-empty placeholder, the navigation bar title and the reload-tap debounce. pass2s
 * advances the main looper's clock by 2001 ms and must run before any reload tap that is expected
 * to count, and again between two counted taps. Screen and Part only count their callbacks and
 * expose their content view, so every assertion reads the base classes' own views and fields.
 */
package com.melberix.yuntie.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.view.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The rules of BaseActivity and BaseFragment that every screen rests on, through a minimal screen.
 * Instrumenting the base package puts its click clock (System.currentTimeMillis) on Robolectric's,
 * which starts near 0, so the tests first let more than the 2 s window pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melberix.yuntie.base")
public class BaseActivityTest {

    /**
     * Minimal activity: its content is a bare FrameLayout, and reloads and lefts count how often
     * the base class calls back, which is what the debounce checks compare.
     */
    public static class Screen extends BaseActivity {
        View content;
        int reloads, lefts;

        @Override
        protected View onCreateView(Bundle savedInstanceState) {
            content = new FrameLayout(this);
            return content;
        }

        @Override
        protected void initView() {
            setTitle("标题");
        }

        @Override
        protected void onReloadClick() {
            reloads++;
        }

        @Override
        protected void onLeftClick() {
            lefts++;
        }
    }

    /**
     * Fragment counterpart; unlike Screen, its reload handler shows the placeholder again, which
     * is why the fragment's placeholder is VISIBLE after a counted tap.
     */
    public static class Part extends BaseFragment {
        View content;
        int reloads;

        @Override
        public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            content = new TextView(getActivity());
            return content;
        }

        @Override
        public void initView() {
            setTitle("页");
        }

        @Override
        protected void onReloadClick() {
            reloads++;
            showLoadEmptyView();
        }
    }

    /**
     * 2001 ms is one past the 2 s window, so the next reload tap falls outside it; idling the main
     * looper also moves the clock the instrumented base package reads.
     */
    private static void pass2s() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2001));
    }

    @Test
    public void placeholderAndContentTakeTurns() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        View placeholder = s.findViewById(R.id.activity_base_load_empty_layout);
        NavigationBar bar = s.getNavigationBar();
        // The bar holds three children with the title TextView first; index 1 is the left button
        // tapped in the debounce test.
        assertEquals(3, bar.getChildCount());
        assertEquals("标题", ((TextView) bar.getChildAt(0)).getText().toString());
        // The view returned by onCreateView is placed directly inside
        // activity_base_content_layout.
        assertSame(s.findViewById(R.id.activity_base_content_layout), s.content.getParent());
        assertEquals(View.GONE, placeholder.getVisibility());

        // In the network-error state the placeholder becomes visible and clickable, the content is
        // hidden, and both the text and the image are set.
        s.setLoadEmptyNetErr();
        s.showLoadEmptyView();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertTrue(placeholder.isClickable());
        assertEquals(View.GONE, s.content.getVisibility());
        assertEquals("网络连接失败，点击重新加载", s.mLoadEmptyTextView.getText().toString());
        assertNotNull(s.mLoadEmptyImageView.getDrawable());

        // Switching to no-data while shown only replaces the text; hiding then shows the content
        // again and makes the placeholder unclickable.
        s.setLoadEmptyNoData("暂无数据！", null);
        assertEquals("暂无数据！", s.mLoadEmptyTextView.getText().toString());
        s.hideLoadEmptyView();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertFalse(placeholder.isClickable());
        assertEquals(View.VISIBLE, s.content.getVisibility());
    }

    @Test
    public void reloadTapIsDebouncedButBarTapsAreNot() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        View placeholder = s.findViewById(R.id.activity_base_load_empty_layout);
        pass2s();
        s.showLoadEmptyView();
        // The counted tap calls onReloadClick once and leaves the placeholder INVISIBLE while the
        // content stays GONE.
        placeholder.performClick();
        assertEquals(1, s.reloads);
        assertEquals(View.INVISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, s.content.getVisibility());

        // A second tap within the same 2 s window is dropped: reloads stays 1 and the placeholder
        // stays as showLoadEmptyView left it.
        s.showLoadEmptyView();
        placeholder.performClick();
        assertEquals(1, s.reloads);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // After another 2001 ms the same placeholder counts again.
        pass2s();
        placeholder.performClick();
        assertEquals(2, s.reloads);

        // Left-button taps reach onLeftClick with no window, so two quick taps give lefts == 2.
        View left = s.getNavigationBar().getChildAt(1);
        left.performClick();
        left.performClick();
        assertEquals(2, s.lefts);
    }

    @Test
    public void fragmentHasItsOwnPlaceholderAndDebounce() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        Part p = new Part();
        // A FrameLayout made in code has no id, and a fragment container needs one, so one is
        // generated; commitNow makes the fragment's view exist before the lookups below.
        s.content.setId(View.generateViewId());
        s.getSupportFragmentManager().beginTransaction().add(s.content.getId(), p).commitNow();
        View placeholder = p.getView().findViewById(R.id.base_load_empty_layout);
        // The fragment has its own navigation bar and its own fragment_content container, apart
        // from the activity's.
        assertEquals("页", ((TextView) p.getNavigationBar().getChildAt(0)).getText().toString());
        assertSame(p.getView().findViewById(R.id.fragment_content), p.content.getParent());

        pass2s();
        p.setLoadEmptyNetErr();
        p.showLoadEmptyView();
        assertEquals(View.GONE, p.content.getVisibility());
        // The activity and fragment placeholders are tapped back to back and each counts once, so
        // each keeps its own clock instead of sharing one window.
        s.showLoadEmptyView();
        s.findViewById(R.id.activity_base_load_empty_layout).performClick();
        placeholder.performClick();
        assertEquals(1, s.reloads);
        assertEquals(1, p.reloads);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // A second fragment tap in the same window is dropped; hiding then shows the content and
        // makes the placeholder unclickable.
        placeholder.performClick();
        assertEquals(1, p.reloads);
        p.hideLoadEmptyView();
        assertEquals(View.VISIBLE, p.content.getVisibility());
        assertFalse(placeholder.isClickable());
    }
}
