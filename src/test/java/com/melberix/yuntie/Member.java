package com.melberix.yuntie;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.ui.person.widget.PersonalFragment;
import com.melberix.yuntie.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** For the person tab's tests: the backend stand-in with one member signed in, and the screens opened as the app opens them. */
public final class Member {

    public static final String PHONE = "13800138000";
    public final Backend backend;
    public final int id;

    public Member() throws Exception {
        backend = new Backend().start();
        String token = backend.accounts.signIn(PHONE);
        SPUtil.putString(RuntimeEnvironment.getApplication(), SPUtil.TOKEN, token);
        Backend.Request r = new Backend.Request();
        r.headers.put("token", token);
        id = backend.accounts.account(r).id;
    }

    /** MainActivity with its "me" tab chosen. */
    public static PersonalFragment personTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_main_me).performClick();
        Async.until(() -> fragment(main) != null);
        return fragment(main);
    }

    private static PersonalFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment && f.getView() != null) return (PersonalFragment) f;
        }
        return null;
    }

    /** Waits for the app to start an Activity of this type and builds it from the Intent sent. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent[] sent = new Intent[1];
        Async.until(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) sent[0] = i;
            }
            return sent[0] != null;
        });
        return Robolectric.buildActivity(type, sent[0]).setup();
    }

    /** Clicks the view showing this text (a button, a row's label, the title bar's right word). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The dialog on screen. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The list's rows holding a view with this id, in order, after laying the list out tall enough for all. */
    public static List<View> rows(RecyclerView list, int id) {
        layout(list, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Scrolls the list to its end and lets it settle, as a user's fling does. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list, 400);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Pulls the list down from its top and lets go. */
    public static void pull(RecyclerView list) {
        list.scrollToPosition(0);
        layout(list, 400);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown view has this text. */
    public static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
