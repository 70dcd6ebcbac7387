/*
 * Robolectric tests of the tolerance test with a simulated patch connected through the home tab.
 * The main test picks a part and pain options, changes the part, and then runTest drives the
 * strength ramp three times, marking when the pain is felt and when it becomes unbearable. The
 * patch must get a therapy, and the result dialog must show the rounded mean of the noted
 * strengths. Other tests check that the test is refused without a patch, and that after a failed
 * post the screen can be closed and a second run succeeds once the backend is back. The last test
 * checks that sending acupoint waves returns quickly while the patch still receives all 160 bytes.
 * tearDown resets Async.realTime, which runTest and the last test switch on.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.db.dao.PartTreatmentDao;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.ui.parts.PartsActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToleranceTestingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BleHome home;
    private Patch patch;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The patch is not powered on here; tests that need a connection call powerOn first.
        patch = new Patch("C0:00:00:00:00:01", "Cloud-plaste01");
    }

    @After
    public void tearDown() {
        // realTime is reset so that a test which turned it on does not change how the next test
        // waits.
        Async.realTime = false;
        home.stop();
    }

    /** The "me" tab of the main screen, whose home tab has connected the patch (and passed its user check) when it is on. */
    private PersonalFragment personTab(boolean connect) {
        IndexFragment index = Tab.open(R.id.rb_main_state, IndexFragment.class);
        // When connect is true, waits up to 15000 for the "is_connect" preference and a nonzero
        // patch owner before switching to the me tab.
        if (connect) Async.until(() -> SPUtil.getBoolean(app, "is_connect", false) && patch.owner != 0, 15000);
        return Tab.show(index.getActivity(), R.id.rb_main_me, PersonalFragment.class);
    }

    /**
     * Opens the part screen and waits until the part treatment table can be read from the
     * database. It then clicks the given part, expects the screen to finish and drives its
     * controller through pause, stop and destroy.
     */
    private static void pick(int part) {
        ActivityController<PartsActivity> parts = Member.open(PartsActivity.class);
        Async.until(() -> new PartTreatmentDao(RuntimeEnvironment.getApplication()).queryPartTreament() != null);
        parts.get().findViewById(part).performClick();
        assertTrue(parts.get().isFinishing());
        parts.pause().stop().destroy();
    }

    private static String text(ToleranceTestingActivity t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    /** The shown result dialog, or null. */
    private static Dialog resultDialog() {
        // Returns the first shown dialog that holds the result text view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_dialog_testresult) != null) return d;
        }
        return null;
    }

    /** The result the shown result dialog gives, or null. */
    private static String result() {
        Dialog d = resultDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_dialog_testresult)).getText().toString();
    }

    /** Starts the test and marks felt and unbearable three times; the mean of the unbearable strengths. */
    private long runTest(ToleranceTestingActivity t, Runnable beforeLastMark) {
        // The pointer animates on every step of the ramp, so frames run only as the looper's clock
        // is moved (choreographer paused), never while idle.
        ShadowChoreographer.setPaused(true);
        Async.realTime = true;
        Member.tap(t, "开始检测");
        // The button label changing to "感觉到痛" marks the start of the ramp.
        Async.until(() -> "感觉到痛".equals(text(t, R.id.btn_tolerance_step)), 20000);
        int sum = 0;
        for (int round = 0; round < 3; round++) {
            // Three seconds of looper time let the strength rise before the felt mark.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Member.tap(t, "感觉到痛");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Waits until the shown strength equals the patch's actual intensity, so the value
            // added to the sum is the one the patch runs at.
            Async.until(() -> patch.intensity == Integer.parseInt(text(t, R.id.tv_tolerance_size)), 20000);
            sum += Integer.parseInt(text(t, R.id.tv_tolerance_size));
            // The hook runs only in the last round, just before the final "受不了了" tap, so a test
            // can change conditions at that point.
            if (round == 2) beforeLastMark.run();
            Member.tap(t, "受不了了");
        }
        // Rounds the mean to the nearest whole number, with halves going up: for strengths 20, 21
        // and 21 the sum is 62, 62 / 3.0 ≈ 20.67, and the result is 21.
        return Math.round(sum / 3.0);
    }

    @Test
    public void runsTheTestOnThePatchAndShowsTheResult() {
        patch.powerOn();
        PersonalFragment tab = personTab(true);
        tab.getView().findViewById(R.id.rl_my_tolerance_test).performClick();
        ActivityController<ToleranceProblemActivity> problem = Member.open(ToleranceProblemActivity.class);
        // part_12 shows up on the testing screen as "腰".
        pick(R.id.part_12);
        problem.get().findViewById(R.id.rb_program_size_2).performClick();
        problem.get().findViewById(R.id.rb_program_rate_3).performClick();
        problem.get().findViewById(R.id.rb_program_time_2).performClick();
        Member.tap(problem.get(), "下一步");
        ActivityController<ToleranceTestingActivity> testing = Member.open(ToleranceTestingActivity.class);
        ToleranceTestingActivity t = testing.get();
        // Choosing rb_program_time_2 arrives at the testing screen as pain_time 3.
        assertEquals(3, t.getIntent().getIntExtra("pain_time", 0));
        assertEquals("您当前选择的部位是腰", text(t, R.id.tv_tolerance_part));

        t.findViewById(R.id.tv_tolerance_changepart).performClick();
        pick(R.id.part_7);
        // The screen is paused and resumed after the new pick, and then shows "颈椎".
        testing.pause().resume();
        assertEquals("您当前选择的部位是颈椎", text(t, R.id.tv_tolerance_part));

        long mean = runTest(t, () -> { });
        // Waits for the result dialog and for the patch to stop running, and a therapy must have
        // reached the patch.
        Async.until(() -> result() != null && !patch.running, 20000);
        assertNotNull(patch.therapy);
        assertEquals("您的耐受值：" + mean, result());
        Member.tap(resultDialog().getWindow().getDecorView(), "知道了");
        Async.until(t::isFinishing, 20000);
    }

    @Test
    public void withoutAPatchTheTestIsRefused() {
        PersonalFragment tab = personTab(false);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        tab.getView().findViewById(R.id.rl_my_tolerance_test).performClick();
        assertEquals("请连接设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedPostLeavesTheTestRepeatable() throws Exception {
        patch.powerOn();
        personTab(true);
        // The part is written straight into preferences and the pain options into the intent, so
        // the testing screen opens without the part and problem screens.
        SPUtil.putString(app, "part_id", "5");
        SPUtil.putString(app, "part_name", "腰");
        Intent intent = new Intent(app, ToleranceTestingActivity.class).putExtra("pain_type", 1).putExtra("pain_rate", 1).putExtra("pain_time", 1);
        ActivityController<ToleranceTestingActivity> first = Robolectric.buildActivity(ToleranceTestingActivity.class, intent).setup();
        ToleranceTestingActivity t = first.get();
        // Stopping the backend before the last mark leads to the "网络连接失败，请检查网络" toast and no
        // result dialog.
        runTest(t, () -> home.backend.stop());
        Async.until(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertNull(result());
        t.getNavigationBar().getChildAt(1).performClick(); // the back arrow
        assertTrue(t.isFinishing());
        first.pause().stop().destroy();

        // The same backend is started again, and a new screen built from the same intent completes
        // a full run that shows its mean.
        home.backend.start();
        ToleranceTestingActivity again = Robolectric.buildActivity(ToleranceTestingActivity.class, intent).setup().get();
        long mean = runTest(again, () -> { });
        Async.until(() -> ("您的耐受值：" + mean).equals(result()), 20000);
    }

    @Test
    public void acupointsGoToThePatchWithoutHoldingTheScreen() {
        patch.powerOn();
        personTab(true);
        ToleranceTestingActivity t = Robolectric.buildActivity(ToleranceTestingActivity.class).setup().get();
        StringBuilder waves = new StringBuilder();
        // Builds ten identical wave entries separated by commas, in the lenient JSON that Gson's
        // fromJson accepts, with unquoted names and single quotes.
        for (int i = 0; i < 10; i++) waves.append(i == 0 ? "" : ",").append("{ktype:'1',type:'1',shake:50,start:100,end:200,time:5}");
        AcuLibraryBean.DataBean data = new Gson().fromJson("{studied:[{time:60,list:[" + waves + "]}]}", AcuLibraryBean.DataBean.class);
        // 160 bytes make 11 packets, with 300 ms between them. The accepted table starts the ramp.
        ShadowChoreographer.setPaused(true);
        Async.realTime = true;
        // Eleven packets with 300 ms between them span about 10 × 300 = 3000 ms, so returning
        // within 1500 ms shows that the call does not wait for the sending to finish.
        long start = System.currentTimeMillis();
        t.getToleranceAcuSuccess(data);
        assertTrue(System.currentTimeMillis() - start < 1500);
        // The patch ends up holding all 160 bytes of the table.
        Async.until(() -> patch.therapy != null && patch.therapy.length == 160, 20000);
    }
}
