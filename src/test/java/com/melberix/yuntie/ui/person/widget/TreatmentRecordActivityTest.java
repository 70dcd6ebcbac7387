/*
 * Drives the treatment record screens end to end against the in-process Backend stub. Each test
 * seeds use records or routes, opens TreatmentRecordActivity or TreatmentRecordActivity2, then
 * polls the views with Async.until until the loaded numbers appear. A fresh Member is made before
 * each test and its backend is stopped after it, so records never carry from one test to the next.
 * The helpers use, pull, text and shown turn seeding, a drag gesture and view lookups into
 * one-liners. shown reads from whichever report tab fragment is currently visible.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ToleranceBean;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.person.presenter.TolerancePresenterImpl;
import com.melberix.yuntie.ui.person.view.ToleranceTestView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TreatmentRecordActivityTest {

    private Member m;
    /**
     * Computed once per test instance. JUnit builds a new instance for each test, so every test
     * sees midnight of the day it runs.
     */
    private final long today = today();

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /**
     * Returns local midnight of the current day in epoch seconds. Milliseconds are never cleared,
     * but the division by 1000 drops them, so a calendar at 00:00:00.734 still gives the whole
     * second of midnight.
     */
    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** A use of the patch as the socket server hands it over (msgId 4): from + minutes, in seconds. */
    private void use(long from, int minutes) {
        // The end time is from plus minutes times 60, so use(today + 60, 30) records a span ending
        // 1800 seconds after it starts. The other fields are fixed.
        m.backend.records.useReport(m.id, "18#0#" + from + "#" + (from + minutes * 60) + "#120#3#AA:BB:CC:DD:EE:FF");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pull(View v) {
        // Sends down, move and up at x 100 from y 10 to y 500, a 490-pixel downward drag that the
        // refresh test expects to reload the list. All three events share one timestamp.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void showsTotalsAndDaysAndRefreshesOnPull() {
        // Thirty minutes today and twenty minutes two days ago should give a total of 50, two
        // distinct days, and 30 for today.
        use(today + 60, 30);
        use(today - 2 * 86400, 20);
        Member.personTab().getView().findViewById(R.id.rl_my_records).performClick();
        TreatmentRecordActivity a = Member.open(TreatmentRecordActivity.class).get();
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits on the total instead of asserting at once, because the list fills only after the
        // backend answers.
        Async.until(() -> "50".equals(text(rv, R.id.tv_treatment_all_time)));
        assertEquals("共2天", text(rv, R.id.tv_treatment_day));
        assertEquals("30", text(rv, R.id.tv_treatment_today_time));
        // The third child of the list is expected to be today's row, carrying its minutes and its
        // date.
        assertEquals("30/分钟", text(rv.getChildAt(2), R.id.tv_use_time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today * 1000), text(rv.getChildAt(2), R.id.tv_treatment_date));

        // A second fifteen-minute use today should raise the total to 65 and today's row to 30 +
        // 15 = 45 once the pull reloads.
        use(today + 3600, 15);
        pull(rv);
        Async.until(() -> "65".equals(text(rv, R.id.tv_treatment_all_time)));
        Async.until(() -> "45/分钟".equals(text(rv.getChildAt(2), R.id.tv_use_time)));
    }

    @Test
    public void anEmptyListShowsItsPlaceholder() {
        // No uses are seeded, so the list endpoint has nothing to show.
        TreatmentRecordActivity a = Robolectric.buildActivity(TreatmentRecordActivity.class).setup().get();
        Async.until(() -> a.findViewById(R.id.include_treatment_record_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void aResponseWithoutDataShowsThePlaceholder() {
        // Overrides the list route so it answers successfully with a null payload, which must also
        // lead to the empty placeholder.
        m.backend.route("memberusereport/list", r -> Backend.ok(null));
        TreatmentRecordActivity a = Robolectric.buildActivity(TreatmentRecordActivity.class).setup().get();
        Async.until(() -> a.findViewById(R.id.include_treatment_record_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void aRecreatedReportKeepsOneOfEachTab() {
        ActivityController<TreatmentRecordActivity2> c = Robolectric.buildActivity(TreatmentRecordActivity2.class).setup();
        c.get().findViewById(R.id.btn_record_week).performClick();
        // Idling the main looper lets the tab switch commit its fragment transaction before the
        // activity is recreated. The second idle does the same for the restored fragments.
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown++;
        // After recreation the manager must still hold exactly two tab fragments, with only one of
        // them visible.
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
        assertEquals(1, shown);
    }

    /**
     * Counts postToleranceSuccess callbacks so the test can wait until the tolerance post has
     * landed.
     */
    private int posted;

    @Test
    public void reportsShowEachPeriodsUseReliefAndPain() {
        // Ninety minutes of use is expected to read as 1.5 in the report, and the two programme
        // uses as 2 for relief.
        use(today + 60, 90);
        m.backend.records.programmeUse(m.id);
        m.backend.records.programmeUse(m.id);
        TreatmentRecordActivity2 a = Robolectric.buildActivity(TreatmentRecordActivity2.class).setup().get();
        Async.until(() -> "1.5".equals(shown(a, R.id.tv_treatment_time)));
        assertEquals("2", shown(a, R.id.tv_treatment_relief_pain));
        // No tolerance result has been posted yet, so the pain value shows its "--" placeholder.
        assertEquals("--", shown(a, R.id.tv_treatment_pain_value));

        new TolerancePresenterImpl(RuntimeEnvironment.getApplication(), new ToleranceTestView() {
            @Override
            public void getToleranceAcuSuccess(AcuLibraryBean.DataBean dataBean) {
            }

            @Override
            public void postToleranceSuccess(ToleranceBean.ValueBean valueBean) {
                posted++;
            }
        }).postToleranceInfo(18, 2, 3, 4, new String[]{"100", "200", "300"}, new String[]{"300", "400", "500"});
        Async.until(() -> posted == 1);
        // Both the week and month tabs must show the posted pain value and keep the same time and
        // relief figures.
        for (int tab : new int[]{R.id.btn_record_week, R.id.btn_record_month}) {
            a.findViewById(tab).performClick();
            Async.until(() -> "400".equals(shown(a, R.id.tv_treatment_pain_value)));
            assertEquals("1.5", shown(a, R.id.tv_treatment_time));
            assertEquals("2", shown(a, R.id.tv_treatment_relief_pain));
        }
    }

    /** The text of the view with this id in the tab on screen. */
    private static String shown(TreatmentRecordActivity2 a, int id) {
        // Takes the first fragment that is not hidden and has a view; returns null when none
        // qualifies.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return text(f.getView(), id);
        }
        return null;
    }
}
