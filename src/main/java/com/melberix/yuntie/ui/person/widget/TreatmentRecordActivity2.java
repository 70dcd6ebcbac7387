/*
 * Shows treatment records under three tab buttons (day, week and month) that switch one
 * FrameLayout between three fragments. initView binds the buttons and takes up any fragments the
 * support FragmentManager already holds under the tags "day", "week" and "month". It then selects
 * the day tab, and each later click goes through setSelection. setSelection resets every button
 * background, then in one transaction hides each existing fragment and adds the chosen one on
 * first use or shows it afterwards. So at most one fragment is visible, and each is created at
 * most once per activity instance.
 */
package com.melberix.yuntie.ui.person.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;

public class TreatmentRecordActivity2 extends BaseActivity {

    private static final String TAG = "TreatmentRecordActivity";

    private Button btnRecordDay;
    private Button btnRecordWeek;
    private Button btnRecordMonth;
    private FrameLayout flContainer;

    private FragmentManager mFragmentManager;
    /**
     * Each fragment field stays null until its tab is first selected or it is found by tag.
     * setSelection and hideFragments test for null to choose between add and show/hide.
     */
    private RecordOfDayFragment mRecordOfDayFragment;
    private RecordOfWeekFragment mRecordOfWeekFragment;
    private RecordOfMonthFragment mRecordOfMonthFragment;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_treatment_record2, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("治疗记录");
        setLeftDrawable(R.drawable.selector_back);

        btnRecordDay = (Button) findViewById(R.id.btn_record_day);
        btnRecordWeek = (Button) findViewById(R.id.btn_record_week);
        btnRecordMonth = (Button) findViewById(R.id.btn_record_month);

        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        mFragmentManager = getSupportFragmentManager();
        // After a recreate the manager already holds the fragments it restored, so they are taken
        // up by tag here and then hidden or shown, never added a second time.
        mRecordOfDayFragment = (RecordOfDayFragment) mFragmentManager.findFragmentByTag("day");
        mRecordOfWeekFragment = (RecordOfWeekFragment) mFragmentManager.findFragmentByTag("week");
        mRecordOfMonthFragment = (RecordOfMonthFragment) mFragmentManager.findFragmentByTag("month");

        // Clicks reach this activity's onClick, which maps each button id to a tab index.
        btnRecordDay.setOnClickListener(this);
        btnRecordWeek.setOnClickListener(this);
        btnRecordMonth.setOnClickListener(this);

        // The day tab is highlighted and shown on every open. After a recreate, the day fragment
        // found by tag is shown rather than added again.
        setSelection(0);
    }


    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than the three tab buttons fall to default and leave the current tab as it is.
        switch (v.getId()) {
            case R.id.btn_record_day:
                setSelection(0);
                break;
            case R.id.btn_record_week:
                setSelection(1);
                break;
            case R.id.btn_record_month:
                setSelection(2);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0, 1 and 2 map to day, week and month. Any other value still clears all three buttons
     * and hides every fragment, leaving the container empty.
     */
    private void setSelection(int index) {
        // Backgrounds are reset before the chosen button gets the tab image, so only that one
        // looks selected.
        clearState();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // The chosen fragment is hidden here as well, but the show added later in the same
        // transaction makes it visible again. For example, going from day to week hides day and
        // shows or adds week in one commit.
        hideFragments(transaction);
        switch (index) {
            case 0:
                btnRecordDay.setBackgroundResource(R.mipmap.btn_record_tab_bg);
                if (mRecordOfDayFragment == null) {
                    mRecordOfDayFragment = new RecordOfDayFragment();
                    // This tag is the one initView looks up with findFragmentByTag, so the two
                    // strings must match.
                    transaction.add(R.id.fl_container, mRecordOfDayFragment, "day");
                } else {
                    transaction.show(mRecordOfDayFragment);
                }
                break;
            case 1:
                btnRecordWeek.setBackgroundResource(R.mipmap.btn_record_tab_bg);
                if (mRecordOfWeekFragment == null) {
                    mRecordOfWeekFragment = new RecordOfWeekFragment();
                    transaction.add(R.id.fl_container, mRecordOfWeekFragment, "week");
                } else {
                    transaction.show(mRecordOfWeekFragment);
                }
                break;
            case 2:
                btnRecordMonth.setBackgroundResource(R.mipmap.btn_record_tab_bg);
                if (mRecordOfMonthFragment == null) {
                    mRecordOfMonthFragment = new RecordOfMonthFragment();
                    transaction.add(R.id.fl_container, mRecordOfMonthFragment, "month");
                } else {
                    transaction.show(mRecordOfMonthFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved. The cost is that this change may be missing from that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void clearState() {
        btnRecordDay.setBackgroundColor(Color.TRANSPARENT);
        btnRecordWeek.setBackgroundColor(Color.TRANSPARENT);
        btnRecordMonth.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The null checks skip tabs that were never opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mRecordOfDayFragment != null)
            transaction.hide(mRecordOfDayFragment);
        if (mRecordOfWeekFragment != null)
            transaction.hide(mRecordOfWeekFragment);
        if (mRecordOfMonthFragment != null)
            transaction.hide(mRecordOfMonthFragment);
    }

}
