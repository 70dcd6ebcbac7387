/*
 * Robolectric tests for the treatment tab and the custom test panel, run against a BleHome that
 * supplies a stub backend and a patch stub. Helpers find a list anywhere in the activity by id and
 * read its item count. They also bind any row through a detached holder, so rows off screen can be
 * checked, and they replay a six-event finger drag. Tests cover listing, paging and refresh;
 * deleting plans and the recent-use order; refusals while no patch is connected; applying library,
 * medicine and plan programmes to the patch; the custom panel's commands; tap latency; ramp
 * cancellation; holder reuse; and the pages coming back after the activity is recreated.
 */
package com.melberix.yuntie.ui.acupuncture;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcupunctureFragmentTest {

    /**
     * Built afresh in setUp and stopped in tearDown, so each test gets its own backend and user.
     */
    private BleHome home;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only tests that go through connectedTab power this patch up and connect it.
     */
    private final Patch patch = new Patch("C0:00:00:00:00:02", "Cloud-plaste02");
    /**
     * Set only by tests that open the socket link; tearDown destroys it if present.
     */
    private ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
    }

    @After
    public void tearDown() {
        // The socket service is destroyed before the home stops, so the link is closed before the
        // backend it talks to goes away.
        if (mina != null) mina.destroy();
        home.stop();
    }

    /** The treatment tab, after the home tab has connected the patch. */
    private AcupunctureFragment connectedTab() {
        // Linked.home(patch) brings up the home screen with this patch, and Tab.show then switches
        // that same activity to the treatment radio button.
        return Tab.show(Linked.home(patch).getActivity(), R.id.rb_main_acupuncture, AcupunctureFragment.class);
    }

    /** The page fragment of the tab, once its list is on screen. */
    private static <T extends Fragment> T page(AcupunctureFragment tab, Class<T> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Fragments whose view is not yet created are skipped, so null means no page of this
            // type is on screen yet.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static RecyclerView list(AcupunctureFragment tab, int id) {
        // The id is looked up through the whole activity rather than the tab's view, so lists
        // inside the pager's pages are found too.
        return (RecyclerView) tab.getActivity().findViewById(id);
    }

    private static int count(AcupunctureFragment tab, int id) {
        RecyclerView rv = list(tab, id);
        // -1 for a missing list or adapter keeps it apart from an empty list (0), so waits for a
        // given count keep polling until the page is built.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The row at this position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(AcupunctureFragment tab, int id, int position) {
        RecyclerView rv = list(tab, id);
        // A fresh holder of view type 0 is created and bound directly, so a row can be read at any
        // position without scrolling or layout.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, position);
        return h.itemView;
    }

    /** A finger drawn leftwards across the view in 50 ms steps. */
    private static void swipe(View v, int from, int to) {
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Six events 50 ms apart: down at from, four moves, then up at to; x = from + (to -
            // from) * min(i, 4) / 4. For 300 to 20 that gives 300, 230, 160, 90, 20 and 20, all at
            // y 20.
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, from + (to - from) * Math.min(i, 4) / 4f, 20, 0));
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsProgrammesRefreshesAndSwitchesPages() {
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        // The medicine page is expected to list five programmes on a two-column grid.
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        assertEquals(2, ((GridLayoutManager) list(tab, R.id.xrv_medicine).getLayoutManager()).getSpanCount());
        assertEquals("推拿", text(row(tab, R.id.xrv_medicine, 2), R.id.tv_item_medicine));

        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.vp_acupuncture);
        // A leftward drag of 280 px on the pager should turn it to page 1, and the radio buttons
        // must follow to the library choice.
        swipe(pager, 300, 20);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) tab.getView().findViewById(R.id.rb_acu_library)).isChecked());
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        View first = row(tab, R.id.xrv_aculibrary, 0);
        assertEquals("颈椎舒缓", text(first, R.id.tv_item_img_acup_name));
        assertEquals("治疗部位：颈椎", text(first, R.id.tv_item_img_acup_part));
        assertEquals("每次治疗时间：20分", text(first, R.id.tv_item_img_acup_time));
        assertEquals("每天治疗次数：2次", text(first, R.id.tv_item_img_acup_num));
        assertEquals("建议治疗时间：14天", text(first, R.id.tv_item_img_acup_proposal));

        // Removing the first library entry on the backend and calling onRefresh directly makes the
        // page fetch again; the count drops from 3 to 2 and the next entry moves to row 0.
        home.backend.programmes.library.remove(0);
        page(tab, AcuLibraryFragment.class).onRefresh();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 2);
        assertEquals("腰背放松", text(row(tab, R.id.xrv_aculibrary, 0), R.id.tv_item_img_acup_name));

        // Clicking a radio button drives the pager the other way, to page 2.
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void myPlansDeleteBySwipingAndRecentUsesNewestFirst() {
        // Both plans are created before the tab opens, so the first load of the my-plans page
        // already sees them.
        home.backend.programmes.plan(home.userId, "18");
        home.backend.programmes.plan(home.userId, "5");
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 2);
        assertEquals("腰理疗", text(row(tab, R.id.recy_list_myacu, 1), R.id.tv_item_acup_name));

        View row = row(tab, R.id.recy_list_myacu, 0);
        // The detached row is given a parent before it is measured, laid out and swiped.
        new FrameLayout(app).addView(row);
        assertEquals("颈椎理疗", text(row, R.id.tv_item_acup_name));
        // An exact 480 px width with unspecified height gives the row and its hidden delete area
        // real sizes before the drag.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        swipe(row, 400, 200);
        View delete = row.findViewById(R.id.ll_item_acupuncture_delete);
        // The 200 px leftward drag should leave the row scrolled by exactly the delete area's
        // width, fully showing it.
        assertEquals(delete.getWidth(), row.getScrollX());
        delete.performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("腰理疗", text(row(tab, R.id.recy_list_myacu, 0), R.id.tv_item_acup_name));

        View empty = tab.getActivity().findViewById(R.id.ly_acu_load_emply);
        // Deleting the last plan should swap the list for the empty view and its prompt text.
        row(tab, R.id.recy_list_myacu, 0).findViewById(R.id.ll_item_acupuncture_delete).performClick();
        Async.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("申请个性化专属治疗方案，缓解疼痛效率提升30%", text(empty, R.id.tv_load_empty));

        // The recent-use choice reuses the same empty view but must show its own text.
        tab.getActivity().findViewById(R.id.rb_myAcu_NearUse).performClick();
        Async.until(() -> "暂无近期使用记录".equals(text(empty, R.id.tv_load_empty)));
        // Uses are recorded for 1 and then 102, so newest first puts 102's name at row 0 and 1's
        // name at row 1.
        home.backend.programmes.used(home.userId, 1);
        home.backend.programmes.used(home.userId, 102);
        page(tab, MyAcupunctureFragment.class).onRefresh();
        Async.until(() -> empty.getVisibility() == View.GONE && count(tab, R.id.recy_list_myacu) == 2);
        assertEquals("针灸", text(row(tab, R.id.recy_list_myacu, 0), R.id.tv_item_img_acup_name));
        assertEquals("颈椎舒缓", text(row(tab, R.id.recy_list_myacu, 1), R.id.tv_item_img_acup_name));

        // With the backend stopped, the refresh fails and the empty view must show again instead
        // of the old rows.
        home.backend.stop();
        page(tab, MyAcupunctureFragment.class).onRefresh();
        Async.until(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void whileNotConnectedAProgrammeAndTheTestAreRefused() {
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        // With no patch connected, tapping a programme is refused with a toast; the test button
        // later gives a different toast.
        row(tab, R.id.xrv_medicine, 0).performClick();
        assertEquals("未连接设备", ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        // The button lives in the my-plans page, so it is waited for until that page has been
        // inflated.
        Async.until(() -> tab.getActivity().findViewById(R.id.btn_myacup_test) != null);
        tab.getActivity().findViewById(R.id.btn_myacup_test).performClick();
        assertEquals("请连接设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppliedProgrammeRunsOnThePatchShowsOnHomeAndIsLogged() {
        AcupunctureFragment tab = connectedTab();
        // The socket link opens after the patch is connected, so the later use record can reach
        // the backend.
        mina = Linked.socket(home.backend);
        tab.getView().findViewById(R.id.rb_acu_library).performClick();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        row(tab, R.id.xrv_aculibrary, 0).performClick();
        // acu_id changing to "1" marks the programme as applied; up to 15 s is allowed for the
        // packets to reach the patch.
        Async.until(() -> "1".equals(SPUtil.getString(app, "acu_id", "")), 15000);
        assertEquals("颈椎舒缓", SPUtil.getString(app, "acu_name", ""));
        assertEquals(32, patch.therapy.length);
        TextView name = (TextView) row(tab, R.id.xrv_aculibrary, 0).findViewById(R.id.tv_item_img_acup_name);
        // The applied row's name is drawn in blue.
        assertEquals(app.getResources().getColor(R.color.blue_3b88ee), name.getCurrentTextColor());
        // The main looper clock is moved 11 s ahead so the app's delayed steps run; the patch
        // should then be running at 600 with more than 19 minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Async.until(() -> patch.running && patch.intensity == 600);
        assertTrue(patch.remainingMs > 19 * 60000);
        // getOrDefault with an empty list keeps the poll from failing before any use is recorded;
        // peekFirst then gives null until programme 1 is newest.
        Async.until(() -> Integer.valueOf(1).equals(home.backend.programmes.recent.getOrDefault(home.userId, new LinkedList<>()).peekFirst()));
        // The home tab must show the applied programme's name after switching to it.
        IndexFragment index = Tab.show(tab.getActivity(), R.id.rb_main_state, IndexFragment.class);
        assertEquals("颈椎舒缓", text(index.getView(), R.id.tv_home_acupuncture_name));
    }

    @Test
    public void aPlanRunsAsThePlanAndTheToleranceTestOpensWhileConnected() {
        home.backend.programmes.plan(home.userId, "5");
        AcupunctureFragment tab = connectedTab();
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 1);
        // The plan is started from the row's inner area, which should set acu_type to 2 and start
        // the patch.
        row(tab, R.id.recy_list_myacu, 0).findViewById(R.id.linear_item_myacu).performClick();
        Async.until(() -> SPUtil.getInt(app, "acu_type", 0) == 2 && patch.running, 15000);
        // The stored acu_id must be the parts_id of the user's first plan on the backend.
        assertEquals(String.valueOf(home.backend.programmes.plans.get(home.userId).get(0).get("parts_id")),
                SPUtil.getString(app, "acu_id", ""));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        tab.getActivity().findViewById(R.id.btn_myacup_test).performClick();
        Member.open(ToleranceProblemActivity.class);
    }

    @Test
    public void customPanelOffersTheWheelRangesAndSendsEachTest() {
        Tab.open(R.id.rb_main_state, IndexFragment.class);
        mina = Linked.socket(home.backend);
        AcuCustomActivity a = Robolectric.buildActivity(AcuCustomActivity.class).setup().get();
        int[] wheels = {R.id.whv_pluse_width, R.id.whv_frequency, R.id.whv_stall};
        // Per wheel, the first, second and last labels: pulse width 0, 50 … 1000; frequency 0, 1 …
        // 1000; stall 0, 1 … 20.
        String[][] items = {{"0", "50", "1000"}, {"0", "1", "1000"}, {"0", "1", "20"}};
        for (int i = 0; i < 3; i++) {
            ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(wheels[i])).getChildAt(0);
            assertEquals(items[i][0], text(strip.getChildAt(0), R.id.text));
            assertEquals(items[i][1], text(strip.getChildAt(1), R.id.text));
            assertEquals(items[i][2], text(strip.getChildAt(strip.getChildCount() - 1), R.id.text));
        }
        ViewGroup frequency = (ViewGroup) ((ViewGroup) a.findViewById(R.id.whv_frequency)).getChildAt(0);
        // 217 labels with "250" at index 201 are consistent with 0 to 200 in steps of 1 (201
        // labels) followed by 250 to 1000 in steps of 50 (16 labels).
        assertEquals(217, frequency.getChildCount());
        assertEquals("250", text(frequency.getChildAt(201), R.id.text));
        int[] buttons = {R.id.btn_timely, R.id.btn_close, R.id.btn_gear, R.id.btn_part, R.id.btn_acu,
                R.id.btn_default_step, R.id.btn_default_gear, R.id.btn_default_therapy};
        // Eight buttons are clicked in order, and each should send one auto_test message with its
        // own type.
        for (int b : buttons) a.findViewById(b).performClick();
        List<String> sent = new ArrayList<>();
        Async.until(() -> {
            // The received list is scanned from the start on every poll, so the collected types
            // are cleared first to avoid counting messages twice.
            sent.clear();
            for (JsonObject o : home.backend.socket.received) {
                if ("auto_test".equals(o.get("action").getAsString())) sent.add(o.get("type").getAsString());
            }
            return sent.size() == 8;
        });
        // The types must arrive in the same order the buttons were clicked.
        assertEquals(Arrays.asList("active_timing", "active_close", "active_gear", "active_part", "active_therapy",
                "active_default_step", "active_default_gear", "active_default_therapy"), sent);
    }

    /** Taps the row and returns how long the tap held the main thread, in ms. */
    private static long tap(View row) {
        long start = System.nanoTime();
        row.performClick();
        // Only the synchronous work inside performClick is timed; nanoseconds are divided by
        // 1,000,000 to give ms.
        return (System.nanoTime() - start) / 1000000;
    }

    @Test
    public void tappingAProgrammeDoesNotHoldTheScreenWhileItsPacketsGoOut() {
        home.backend.programmes.plan(home.userId, "5");
        AcupunctureFragment tab = connectedTab();
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        // Each tap waits for its own result (acu_id "101", then "1", then acu_type 2) before the
        // next, so no tap overlaps a programme still being sent.
        long medicine = tap(row(tab, R.id.xrv_medicine, 0));
        Async.until(() -> "101".equals(SPUtil.getString(app, "acu_id", "")), 15000);
        tab.getView().findViewById(R.id.rb_acu_library).performClick();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        long library = tap(row(tab, R.id.xrv_aculibrary, 0));
        Async.until(() -> "1".equals(SPUtil.getString(app, "acu_id", "")), 15000);
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 1);
        long plan = tap(row(tab, R.id.recy_list_myacu, 0).findViewById(R.id.linear_item_myacu));
        Async.until(() -> SPUtil.getInt(app, "acu_type", 0) == 2, 15000);
        // All three taps must return in under 300 ms; the message lists all three times for a
        // failing run.
        assertTrue(medicine + " " + library + " " + plan, medicine < 300 && library < 300 && plan < 300);
    }

    @Test
    public void aSecondProgrammeStopsTheFirstOnesRamp() throws Exception {
        AcupunctureFragment tab = connectedTab();
        tab.getView().findViewById(R.id.rb_acu_library).performClick();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        row(tab, R.id.xrv_aculibrary, 0).performClick();
        Async.until(() -> "1".equals(SPUtil.getString(app, "acu_id", "")), 15000);
        // Only 2 s of clock pass before the second programme, so the first one's ramp is still
        // under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(tab, R.id.xrv_aculibrary, 2).performClick();
        Async.until(() -> "3".equals(SPUtil.getString(app, "acu_id", "")), 15000);
        // The real sleeps give the app's other threads wall-clock time, since idleFor moves only
        // the main looper's clock.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(3000);
        // In another test row 0 ends at 600 once 11 s pass; ending here at 200 shows that row 0's
        // ramp did not keep raising the patch after the second programme.
        assertEquals(200, patch.intensity);
    }

    @Test
    public void aRowWithoutPhasesShowsItsOwnItemInAReusedHolder() {
        // Item 1 loses its "studied" field before the tab loads, so its row is bound without that
        // data.
        home.backend.programmes.library.get(1).remove("studied");
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        tab.getView().findViewById(R.id.rb_acu_library).performClick();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        RecyclerView rv = list(tab, R.id.xrv_aculibrary);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        // The same holder is bound to position 0 and then 1; it must show item 1's name, not text
        // left over from item 0.
        rv.getAdapter().bindViewHolder(h, 0);
        rv.getAdapter().bindViewHolder(h, 1);
        assertEquals("腰背放松", text(h.itemView, R.id.tv_item_img_acup_name));
    }

    @Test
    public void thePagesAreTheTabsOwnAndComeBackWhenTheScreenIsRecreated() {
        ActivityController<com.melberix.yuntie.ui.main.MainActivity> main =
                Robolectric.buildActivity(com.melberix.yuntie.ui.main.MainActivity.class).setup();
        AcupunctureFragment tab = Tab.show(main.get(), R.id.rb_main_acupuncture, AcupunctureFragment.class);
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        assertNotNull(page(tab, ChineseMedicineFragment.class));
        // recreate tears down and rebuilds the activity, so the tab is looked up again instead of
        // reusing the old instance.
        main.recreate();
        AcupunctureFragment again = Tab.show(main.get(), R.id.rb_main_acupuncture, AcupunctureFragment.class);
        // The rebuilt tab must list the five medicine programmes again.
        Async.until(() -> count(again, R.id.xrv_medicine) == 5);
    }

    @Test
    public void aWaveRowShowsAsChosen() {
        AcuCustomActivity a = Robolectric.buildActivity(AcuCustomActivity.class).setup().get();
        // Clicking the wave row's container must mark its icon with the pressed drawable.
        a.findViewById(R.id.linear_hand_wave_2).performClick();
        assertEquals(R.drawable.sdms_icon_b2_pressed,
                shadowOf(((ImageView) a.findViewById(R.id.rb_hand_wave_2)).getDrawable()).getCreatedFromResId());
    }
}
