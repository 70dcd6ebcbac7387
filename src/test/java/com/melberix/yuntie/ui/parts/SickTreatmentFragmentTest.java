/*
 * Tests for the disease tab. It loads three disease groups from the backend, and with nothing
 * stored it picks the first disease and saves it as sick_id and sick_name. Choosing a child row
 * stores that disease, highlights it and shows an advice dialog whose banner picture count and
 * hint-dot count are both checked. When the backend is down, a tap-to-reload placeholder appears
 * and retries the load. Preferences are cleared before each test, so every test starts from a
 * first visit.
 */
package com.melberix.yuntie.ui.parts;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SickTreatmentFragmentTest {

    private Member m;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without clearing, a disease stored by an earlier test would replace the first-visit
        // default.
        SPUtil.clear(app);
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private static String text(SickTreatmentFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static ExpandableListView list(SickTreatmentFragment f) {
        return (ExpandableListView) f.getView().findViewById(R.id.expandablelistview);
    }

    /** The advice pictures in the dialog on screen, and the number of hint dots under them. */
    private static int[] advice() {
        RollPagerView banner = (RollPagerView) ShadowDialog.getLatestDialog().findViewById(R.id.rollpage_view);
        // The banner's second child holds the hint dots. getRealCount gives the picture count
        // without the looping adapter's extra pages.
        return new int[]{((LoopPagerAdapter) banner.getViewPager().getAdapter()).getRealCount(),
                ((ViewGroup) banner.getChildAt(1)).getChildCount()};
    }

    @Test
    public void firstDiseaseIsChosenAndKeptForTheNextVisit() {
        SickTreatmentFragment f = Tab.open(R.id.rb_main_disease, SickTreatmentFragment.class);
        // The list fills asynchronously, so the test waits for all three groups before reading
        // them.
        Async.until(() -> list(f).getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter a = list(f).getExpandableListAdapter();
        assertEquals("腰背疾病", a.getGroup(1));
        assertTrue(list(f).expandGroup(1));
        // Passing a null convertView builds a fresh row, so its text can be read without scrolling
        // it on screen.
        View row = a.getChildView(1, 1, true, null, list(f));
        assertEquals("腰椎间盘突出", ((TextView) row.findViewById(R.id.tv_sick_child)).getText().toString());
        // On a first visit the first disease, id 1, is chosen and stored before the user taps
        // anything.
        assertEquals("颈椎病", text(f, R.id.tv_sick_name));
        assertEquals("1", SPUtil.getString(app, "sick_id", ""));
        assertEquals("颈椎病", SPUtil.getString(app, "sick_name", ""));
        assertEquals(2, advice()[0]);
        assertEquals(2, advice()[1]);

        // A second open reads the stored choice back, and the command line switches to the
        // already-chosen wording.
        SickTreatmentFragment again = Tab.open(R.id.rb_main_disease, SickTreatmentFragment.class);
        Async.until(() -> list(again).getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("颈椎病", text(again, R.id.tv_sick_name));
        assertEquals("您当前选择的疾病为:", text(again, R.id.tv_sick_command));
    }

    @Test
    public void choosingADiseaseStoresItAndShowsItsAdvice() {
        SickTreatmentFragment f = Tab.open(R.id.rb_main_disease, SickTreatmentFragment.class);
        Async.until(() -> list(f).getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListView list = list(f);
        list.expandGroup(1);
        // performItemClick takes a flat index counting group headers and visible children, so the
        // packed group/child position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        assertTrue(list.performItemClick(null, flat, 0));
        assertEquals("腰肌劳损", text(f, R.id.tv_sick_name));
        assertEquals("3", SPUtil.getString(app, "sick_id", ""));
        assertEquals("腰肌劳损", SPUtil.getString(app, "sick_name", ""));
        assertEquals(3, advice()[0]);
        assertEquals(3, advice()[1]);
        TextView chosen = (TextView) list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        TextView other = (TextView) list.getExpandableListAdapter().getChildView(1, 1, true, null, list);
        // The chosen child is drawn blue and its siblings gray.
        assertEquals(app.getResources().getColor(R.color.blue_3b88ee), chosen.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.gray_66), other.getCurrentTextColor());
    }

    @Test
    public void withoutNetworkThePlaceholderReloadsOnceTheBackendIsBack() throws Exception {
        // Stopping the backend before the tab opens makes the first load fail and shows the
        // placeholder.
        m.backend.stop();
        SickTreatmentFragment f = Tab.open(R.id.rb_main_disease, SickTreatmentFragment.class);
        View placeholder = f.getView().findViewById(R.id.base_load_empty_layout);
        Async.until(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals("网络连接失败，点击重新加载", text(f, R.id.load_empty_tv));
        m.backend.start();
        // Restarting the backend and tapping the placeholder reloads the groups and hides the
        // placeholder again.
        placeholder.performClick();
        Async.until(() -> list(f).getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}
