package com.melberix.yuntie.ui.index;

import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    @Test
    public void smoke() {
        IndexFragment f = Tab.open(R.id.rb_main_state, IndexFragment.class);
        assertEquals("未连接", ((android.widget.TextView) f.getView().findViewById(R.id.tv_title_mid)).getText().toString());
    }
}
