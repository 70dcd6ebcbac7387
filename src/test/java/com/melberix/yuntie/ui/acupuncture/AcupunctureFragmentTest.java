package com.melberix.yuntie.ui.acupuncture;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcupunctureFragmentTest {

    private Member m;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SPUtil.clear(app);
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /** The page fragment of the tab, once its list is on screen. */
    private static <T extends Fragment> T page(AcupunctureFragment tab, Class<T> type) {
        for (Fragment f : tab.getActivity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static RecyclerView list(AcupunctureFragment tab, int id) {
        return (RecyclerView) tab.getActivity().findViewById(id);
    }

    private static int count(AcupunctureFragment tab, int id) {
        RecyclerView rv = list(tab, id);
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The row at this position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(AcupunctureFragment tab, int id, int position) {
        RecyclerView rv = list(tab, id);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, position);
        return h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsProgrammesRefreshesAndSwitchesPages() {
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        assertEquals(2, ((GridLayoutManager) list(tab, R.id.xrv_medicine).getLayoutManager()).getSpanCount());
        assertEquals("推拿", text(row(tab, R.id.xrv_medicine, 2), R.id.tv_item_medicine));

        tab.getView().findViewById(R.id.rb_acu_library).performClick();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.vp_acupuncture);
        assertEquals(1, pager.getCurrentItem());
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 3);
        View first = row(tab, R.id.xrv_aculibrary, 0);
        assertEquals("颈椎舒缓", text(first, R.id.tv_item_img_acup_name));
        assertEquals("治疗部位：颈椎", text(first, R.id.tv_item_img_acup_part));
        assertEquals("每次治疗时间：20分", text(first, R.id.tv_item_img_acup_time));
        assertEquals("每天治疗次数：2次", text(first, R.id.tv_item_img_acup_num));
        assertEquals("建议治疗时间：14天", text(first, R.id.tv_item_img_acup_proposal));

        m.backend.programmes.library.remove(0);
        page(tab, AcuLibraryFragment.class).onRefresh();
        Async.until(() -> count(tab, R.id.xrv_aculibrary) == 2);
        assertEquals("腰背放松", text(row(tab, R.id.xrv_aculibrary, 0), R.id.tv_item_img_acup_name));

        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        Async.until(() -> pager.getCurrentItem() == 2);
        assertTrue(((RadioButton) tab.getView().findViewById(R.id.rb_myacu)).isChecked());
    }

    @Test
    public void myPlansDeleteBySwipingAndRecentUsesNewestFirst() {
        m.backend.programmes.plan(m.id, "18");
        m.backend.programmes.plan(m.id, "5");
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 2);
        assertEquals("腰理疗", text(row(tab, R.id.recy_list_myacu, 1), R.id.tv_item_acup_name));

        View row = row(tab, R.id.recy_list_myacu, 0);
        assertEquals("颈椎理疗", text(row, R.id.tv_item_acup_name));
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 20, 0));
        }
        View delete = row.findViewById(R.id.ll_item_acupuncture_delete);
        assertEquals(delete.getWidth(), row.getScrollX());
        delete.performClick();
        Async.until(() -> count(tab, R.id.recy_list_myacu) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("腰理疗", text(row(tab, R.id.recy_list_myacu, 0), R.id.tv_item_acup_name));

        View empty = tab.getActivity().findViewById(R.id.ly_acu_load_emply);
        row(tab, R.id.recy_list_myacu, 0).findViewById(R.id.ll_item_acupuncture_delete).performClick();
        Async.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("申请个性化专属治疗方案，缓解疼痛效率提升30%", text(empty, R.id.tv_load_empty));

        tab.getActivity().findViewById(R.id.rb_myAcu_NearUse).performClick();
        Async.until(() -> "暂无近期使用记录".equals(text(empty, R.id.tv_load_empty)));
        m.backend.programmes.used(m.id, 1);
        m.backend.programmes.used(m.id, 102);
        page(tab, MyAcupunctureFragment.class).onRefresh();
        Async.until(() -> empty.getVisibility() == View.GONE && count(tab, R.id.recy_list_myacu) == 2);
        assertEquals("针灸", text(row(tab, R.id.recy_list_myacu, 0), R.id.tv_item_img_acup_name));
        assertEquals("颈椎舒缓", text(row(tab, R.id.recy_list_myacu, 1), R.id.tv_item_img_acup_name));

        m.backend.stop();
        page(tab, MyAcupunctureFragment.class).onRefresh();
        Async.until(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void whileNotConnectedNothingIsSentAndTheTestIsRefused() {
        AcupunctureFragment tab = Tab.open(R.id.rb_main_acupuncture, AcupunctureFragment.class);
        Async.until(() -> count(tab, R.id.xrv_medicine) == 5);
        row(tab, R.id.xrv_medicine, 0).performClick();
        assertEquals("未连接设备", ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.rb_myacu).performClick();
        Async.until(() -> tab.getActivity().findViewById(R.id.btn_myacup_test) != null);
        tab.getActivity().findViewById(R.id.btn_myacup_test).performClick();
        assertEquals("请连接设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
