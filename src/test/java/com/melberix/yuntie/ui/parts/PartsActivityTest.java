/*
 * Robolectric tests for the body-part picker screen, run against the BleHome fixture's backend and
 * a patch object whose running, therapy and remainingMs fields the tests read. Each test destroys
 * the SQLite database first, then checks several things: what the screen writes through SPUtil
 * (part_id, part_view_position, part_name, acu_id), which figure layout is visible, and whether a
 * tap or a server push starts a therapy on the patch. The socket service is started only by the
 * push test, so tearDown destroys it only when the field was set, then stops the home.
 */
package com.melberix.yuntie.ui.parts;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.db.DbHelperSQLite;
import com.melberix.yuntie.db.dao.PartTreatmentDao;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsActivityTest {

    private BleHome home;
    /**
     * One application context, shared by the SPUtil reads and writes and by the DAO poll, so each
     * sees the same preferences and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Patch patch = new Patch("C0:00:00:00:00:03", "Cloud-plaste03");
    /**
     * Stays null unless a test links the socket, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        // Wiping the database keeps rows left by an earlier test from satisfying partsLoaded
        // before this screen has loaded its own part list.
        DbHelperSQLite.destroy();
        home = new BleHome();
    }

    @After
    public void tearDown() {
        if (mina != null) mina.destroy();
        home.stop();
    }

    private void partsLoaded() {
        // Polls until the part table query returns non-null. Taps made earlier find no part data,
        // as the stopped-backend test shows with its toast.
        Async.until(() -> new PartTreatmentDao(app).queryPartTreament() != null);
    }

    private static boolean shown(PartsActivity p, int id) {
        // Only VISIBLE counts, so both GONE and INVISIBLE read as hidden.
        return p.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String label(PartsActivity p) {
        return ((TextView) p.findViewById(R.id.tv_check_part)).getText().toString();
    }

    @Test
    public void singlePickFromTheToleranceTestStoresThePartAndCloses() {
        // With the tolerance test screen opened first, a tap only stores the part and finishes,
        // and no plan is created for the user.
        Robolectric.buildActivity(ToleranceProblemActivity.class).setup();
        PartsActivity p = Member.open(PartsActivity.class).get();
        partsLoaded();
        p.findViewById(R.id.part_12).performClick();
        assertEquals("5", SPUtil.getString(app, "part_id", ""));
        assertEquals("12", SPUtil.getString(app, "part_view_position", ""));
        assertEquals("腰", SPUtil.getString(app, "part_name", ""));
        assertTrue(p.isFinishing());
        assertNull(home.backend.programmes.plans.get(home.userId));
    }

    @Test
    public void aStoredPartShowsOnItsFigureAndNoPartDataIsSaid() {
        // With the backend stopped no part list loads, yet the screen still restores the stored
        // selection from preferences.
        home.backend.stop();
        SPUtil.putString(app, "part_id", "5");
        // Position 12 lands on the back figure labelled as the waist; position 6, below, lands on
        // the front figure.
        SPUtil.putString(app, "part_view_position", "12");
        PartsActivity back = Robolectric.buildActivity(PartsActivity.class).setup().get();
        assertTrue(shown(back, R.id.layout_part_back) && !shown(back, R.id.layout_part_face));
        assertEquals("腰", label(back));
        // Because nothing was loaded, tapping another part only produces the no-part-data toast.
        back.findViewById(R.id.part_7).performClick();
        assertEquals("没有部位数据", ShadowToast.getTextOfLatestToast());

        SPUtil.putString(app, "part_id", "10");
        SPUtil.putString(app, "part_view_position", "6");
        PartsActivity face = Robolectric.buildActivity(PartsActivity.class, new Intent(app, PartsActivity.class)).setup().get();
        assertTrue(shown(face, R.id.layout_part_face) && !shown(face, R.id.layout_part_back));
        assertEquals("膝盖", label(face));
    }

    @Test
    public void aPartPickedFromHomeRunsItsTherapyAndASwipeFlipsTheFigure() {
        // Reaching the picker from the home screen's part entry makes a tap start a therapy rather
        // than just close.
        Linked.home(patch).getView().findViewById(R.id.linear_home_part).performClick();
        PartsActivity p = Member.open(PartsActivity.class).get();
        partsLoaded();
        p.findViewById(R.id.part_7).performClick();
        assertEquals("颈椎", label(p));
        ImageView part = (ImageView) p.findViewById(R.id.part_7);
        // The tapped ImageView is redrawn from the selected-part drawable.
        assertEquals(R.mipmap.part_selected, shadowOf(part.getDrawable()).getCreatedFromResId());
        assertEquals("18", SPUtil.getString(app, "part_id", ""));
        assertEquals("7", SPUtil.getString(app, "part_view_position", ""));
        // Waits up to 15000 ms for the patch to report it is running.
        Async.until(() -> patch.running, 15000);
        assertEquals("218", SPUtil.getString(app, "acu_id", ""));
        assertEquals(32, patch.therapy.length);
        // 19 * 60000 = 1,140,000 ms, so more than nineteen minutes of therapy must remain.
        assertTrue(patch.remainingMs > 19 * 60000);

        assertTrue(shown(p, R.id.layout_part_face));
        // A 150 px leftward swipe (x 300 to 150 at the same y over 100 ms) flips the front figure
        // to the back.
        p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        p.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 150, 200, 0));
        assertTrue(shown(p, R.id.layout_part_back) && !shown(p, R.id.layout_part_face));
    }

    @Test
    public void aPartPushedByTheServerIsStoredAndItsTherapyRun() {
        Linked.home(patch);
        // Linking the socket lets the backend push commands to the app.
        mina = Linked.socket(home.backend);
        Robolectric.buildActivity(PartsActivity.class).setup();
        Map<String, String> part = new HashMap<>();
        part.put("id", "5");
        part.put("name", "腰");
        // The pushed "part" command carries id 5, so the screen stores it and runs the therapy for
        // acupoint 205.
        home.backend.socket.command("part", Collections.singletonMap("data", (Object) part));
        Async.until(() -> "5".equals(SPUtil.getString(app, "part_id", "")) && patch.running, 15000);
        assertEquals("腰", SPUtil.getString(app, "part_name", ""));
        assertEquals("205", SPUtil.getString(app, "acu_id", ""));
        assertEquals(32, patch.therapy.length);
    }
}
