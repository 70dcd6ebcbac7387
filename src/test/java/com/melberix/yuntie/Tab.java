package com.melberix.yuntie;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melberix.yuntie.ui.main.MainActivity;

import org.robolectric.Robolectric;

/** A tab of MainActivity opened as the user opens it: its button tapped. */
public final class Tab {

    private Tab() {
    }

    public static <T extends Fragment> T open(int button, Class<T> type) {
        return show(Robolectric.buildActivity(MainActivity.class).setup().get(), button, type);
    }

    /** Taps the tab's button on this main screen. */
    public static <T extends Fragment> T show(FragmentActivity main, int button, Class<T> type) {
        main.findViewById(button).performClick();
        Async.until(() -> find(main, type) != null);
        return find(main, type);
    }

    private static <T extends Fragment> T find(FragmentActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
