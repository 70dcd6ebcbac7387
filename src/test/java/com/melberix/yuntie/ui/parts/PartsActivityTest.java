package com.melberix.yuntie.ui.parts;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.db.DbHelperSQLite;
import com.melberix.yuntie.db.dao.PartTreatmentDao;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PartsActivityTest {

    private Member m;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DbHelperSQLite.destroy();
        SPUtil.clear(app);
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private void partsLoaded() {
        Async.until(() -> new PartTreatmentDao(app).queryPartTreament() != null);
    }

    private static boolean shown(PartsActivity p, int id) {
        return p.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String label(PartsActivity p) {
        return ((TextView) p.findViewById(R.id.tv_check_part)).getText().toString();
    }

    @Test
    public void singlePickFromTheToleranceTestStoresThePartAndCloses() {
        Robolectric.buildActivity(ToleranceProblemActivity.class).setup();
        PartsActivity p = Member.open(PartsActivity.class).get();
        partsLoaded();
        p.findViewById(R.id.part_12).performClick();
        assertEquals("5", SPUtil.getString(app, "part_id", ""));
        assertEquals("12", SPUtil.getString(app, "part_view_position", ""));
        assertEquals("腰", SPUtil.getString(app, "part_name", ""));
        assertTrue(p.isFinishing());
        assertNull(m.backend.programmes.plans.get(m.id));
    }

    @Test
    public void aStoredPartShowsOnItsFigureAndNoPartDataIsSaid() {
        m.backend.stop();
        SPUtil.putString(app, "part_id", "5");
        SPUtil.putString(app, "part_view_position", "12");
        PartsActivity back = Robolectric.buildActivity(PartsActivity.class).setup().get();
        assertTrue(shown(back, R.id.layout_part_back) && !shown(back, R.id.layout_part_face));
        assertEquals("腰", label(back));
        back.findViewById(R.id.part_7).performClick();
        assertEquals("没有部位数据", ShadowToast.getTextOfLatestToast());

        SPUtil.putString(app, "part_id", "10");
        SPUtil.putString(app, "part_view_position", "6");
        PartsActivity face = Robolectric.buildActivity(PartsActivity.class, new Intent(app, PartsActivity.class)).setup().get();
        assertTrue(shown(face, R.id.layout_part_face) && !shown(face, R.id.layout_part_back));
        assertEquals("膝盖", label(face));
    }
}
