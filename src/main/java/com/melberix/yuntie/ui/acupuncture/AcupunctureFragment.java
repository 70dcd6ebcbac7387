/*
 * Hosts the treatment screen as three swipeable pages: a medicine page, the acupoint library and
 * the user's own acupoints, under a three-button radio group and a sliding indicator line.
 * initView builds the child fragments into a list whose order fixes the page indices 0, 1 and 2
 * and passes it to a pager adapter. It then syncs both directions: a checked radio button moves
 * the pager, and a selected page animates the indicator and checks the matching button. When shown
 * again, the fragment forwards a hidden flag to each child so only the current page treats itself
 * as visible.
 */
package com.melberix.yuntie.ui.acupuncture;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.ui.acupuncture.adapter.AcupuncturePageAdapter;
import com.melberix.yuntie.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 穴位
 */
public class AcupunctureFragment extends BaseFragment {


    private ImageView iv_acup_line;

    /**
     * Page the indicator line currently sits under; it is the start point of the next slide
     * animation.
     */
    private int currIndex = 0;

    /**
     * Indicator width and slide distance per page, one third of the screen width.
     */
    private int one;

    private RadioGroup rg_acu;

    private AcuLibraryFragment libraryFragment;//穴位库

    private MyAcupunctureFragment myAcuFragment;//我定制的穴位

    private ChineseMedicineFragment chineseMedicineFragment;//中药

    /**
     * The order here must match the radio cases below and the forwarded hidden flags: 0 is
     * medicine, 1 is the library and 2 is the user's acupoints.
     */
    private List<Fragment> fragments;



    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acupunctrue, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        // Runs before the views are looked up, so the status bar padding is applied as soon as the
        // page is built.
        resetFragmentView();
        setTitle("治疗");

        rg_acu = (RadioGroup) getView().findViewById(R.id.rg_acu);
        vp_acupuncture = (ViewPager) getView().findViewById(R.id.vp_acupuncture);
        iv_acup_line = (ImageView) getView().findViewById(R.id.iv_acup_line);
        libraryFragment = new AcuLibraryFragment();
        myAcuFragment = new MyAcupunctureFragment();
        chineseMedicineFragment = new ChineseMedicineFragment();
        if (fragments == null) {
            fragments = new ArrayList<>();
            fragments.add(chineseMedicineFragment);
            fragments.add(libraryFragment);
            fragments.add(myAcuFragment);
        }
        // On a 1080-pixel-wide screen this gives 360, which is both the line width and the step
        // per page.
        one = DisplayUtil.getScreenW(getActivity()) / 3;
        ViewGroup.LayoutParams params = iv_acup_line.getLayoutParams();
        params.width = one;
        iv_acup_line.setLayoutParams(params);
        vp_acupuncture.setAdapter(new AcupuncturePageAdapter(getChildFragmentManager(), fragments));
        initPageChange();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    protected void onRightClick() {

    }

    private ViewPager vp_acupuncture;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            if(chineseMedicineFragment != null){
                chineseMedicineFragment.onHiddenChanged(vp_acupuncture.getCurrentItem() == 0 ? false : true);
            }
            if(libraryFragment != null){
                libraryFragment.onHiddenChanged(vp_acupuncture.getCurrentItem() == 1 ? false : true);
            }
            if(myAcuFragment != null){
                myAcuFragment.onHiddenChanged(vp_acupuncture.getCurrentItem() == 2 ? false : true);
            }
        }
    }

    private void initPageChange() {

        // Button-driven direction: maps each radio id to its page index, and ignores any other id.
        rg_acu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_acu_medicine:
                        vp_acupuncture.setCurrentItem(0);
                        break;
                    case R.id.rb_acu_library:
                        vp_acupuncture.setCurrentItem(1);
                        break;
                    case R.id.rb_myacu:
                        vp_acupuncture.setCurrentItem(2);
                        break;

                    default:
                        break;
                }
            }
        });
        if (fragments == null || vp_acupuncture == null || fragments.size() == 0) {
            return;
        }

        vp_acupuncture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Slides from the old page's offset to the new one; with one at 360, moving from
                // page 0 to page 2 animates x from 0 to 720.
                Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);// 平移动画
                currIndex = position;
                animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
                animation.setDuration(200);// 动画持续时间0.2秒
                iv_acup_line.startAnimation(animation);// 是用ImageView来显示动画的

                // Swipe-driven direction: relies on the radio group's children being the three
                // buttons in page order. Checking the button fires the listener above, which sets
                // the already current page again.
                RadioButton radioButton = (RadioButton) rg_acu.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Removes any top padding from the activity's root content view and pads this fragment's own
     * view by the status bar height instead, only on KitKat and later.
     */
    public void resetFragmentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View contentView = getActivity().findViewById(android.R.id.content);
            if (contentView != null) {
                ViewGroup rootView = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
                if (rootView.getPaddingTop() != 0) {
                    rootView.setPadding(0, 0, 0, 0);
                }
            }
            if (getView() != null) {
                getView().setPadding(0, getStatusBarHeight(getActivity()), 0, 0);
            }
        }
    }

    /**
     * Reads the platform's "status_bar_height" dimension by name and returns it in pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
