/*
 * Supplies a ViewPager with the fragments of a list built by the caller, so the page count and
 * page order are exactly those of that list.
 */
package com.melberix.yuntie.ui.acupuncture.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 治疗页的三个子页；FragmentPagerAdapter 给当前页设置可见提示
 */
public class AcupuncturePageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public AcupuncturePageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so the position indexes the list
        // directly.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
