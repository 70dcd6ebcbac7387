/*
 * Pages through the guide images in a ViewPager, each page a new GuideFragment whose arguments
 * carry the image resource and the page index.
 */
package com.melberix.yuntie.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melberix.yuntie.R;

/**
 * 引导页：四张GuideFragment，最后一页的按钮进入登录或首页
 */
public class GuideActivity extends FragmentActivity {

    private static final int[] PAGES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that page yet, so each page's arguments are set once here.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt("data", PAGES[position]);
                // GuideFragment has to read this key exactly as it is spelled here.
                args.putInt("postion", position);
                GuideFragment fragment = new GuideFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows PAGES, so adding an image adds a page.
                return PAGES.length;
            }
        });
    }
}
