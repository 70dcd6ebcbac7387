/*
 * Collects three answers about the user's pain (intensity, frequency and duration) from three
 * radio groups before tolerance testing. onCheckedChanged turns each checked button into a code
 * kept in pain_type, pain_rate or pain_time, where 0 means no answer yet. The next button checks
 * the three in that order and shows a message for the first one still missing. Once all three are
 * answered, it passes the codes to ToleranceTestingActivity and closes this screen.
 */
package com.melberix.yuntie.ui.person.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.ui.parts.PartsActivity;
import com.melberix.yuntie.utils.ToastUtils;

public class ToleranceProblemActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_size;
    private RadioGroup rg_rate;
    private RadioGroup rg_time;
    private Button btn_next;

    private int pain_type;
    private int pain_rate;
    private int pain_time;

    /**
     * Public static reference, set to each instance as its initView runs; nothing in this class
     * resets it.
     */
    public static ToleranceProblemActivity context;// 静态的当前实例

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_tolerance_problem, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("专属定制");
        context = this;

        setLeftDrawable(R.drawable.selector_back);
        rg_size = (RadioGroup) findViewById(R.id.rg_program_size);
        rg_rate = (RadioGroup) findViewById(R.id.rg_program_rate);
        rg_time = (RadioGroup) findViewById(R.id.rg_program_time);
        btn_next = (Button) findViewById(R.id.btn_programme_next);

        // As soon as the views are set up, PartsActivity is started with its TYPE extra set to
        // true, so it opens on top of this questionnaire.
        Intent intent = new Intent(mContext, PartsActivity.class);
        intent.putExtra(PartsActivity.TYPE, true);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // The activity listens to the button and all three groups; onClick and onCheckedChanged
        // tell them apart by view id.
        btn_next.setOnClickListener(this);
        rg_size.setOnCheckedChangeListener(this);
        rg_time.setOnCheckedChangeListener(this);
        rg_rate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_programme_next:
                if (pain_type == 0) {
                    ToastUtils.makeText(mContext, "疼痛程度不能为空");
                } else if (pain_rate == 0) {
                    ToastUtils.makeText(mContext, "疼痛频率不能为空");
                } else if (pain_time == 0) {
                    ToastUtils.makeText(mContext, "疼痛时长不能为空");
                } else {
                    Intent intent = new Intent(mContext, ToleranceTestingActivity.class);
                    intent.putExtra("pain_type", pain_type);
                    intent.putExtra("pain_rate", pain_rate);
                    intent.putExtra("pain_time", pain_time);
                    startActivity(intent);
                    // Finishing here removes the questionnaire from the back stack, so going back
                    // from testing does not return to it.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId not matched below, such as -1 when a group's check is cleared, leaves the
        // stored code unchanged.
        if (group.getId() == R.id.rg_program_size) {
            switch (checkedId) {
                case R.id.rb_program_size_1:
                    pain_type = 1;
                    break;
                case R.id.rb_program_size_2:
                    pain_type = 2;
                    break;
                case R.id.rb_program_size_3:
                    pain_type = 3;
                    break;
            }
        } else if (group.getId() == R.id.rg_program_rate) {
            switch (checkedId) {
                case R.id.rb_program_rate_1:
                    pain_rate = 1;
                    break;
                case R.id.rb_program_rate_2:
                    pain_rate = 2;
                    break;
                case R.id.rb_program_rate_3:
                    pain_rate = 3;
                    break;
            }
        } else if (group.getId() == R.id.rg_program_time) {
            switch (checkedId) {
                case R.id.rb_program_time_1:
                    pain_time = 1;
                    break;
                case R.id.rb_program_time_2:
                    // Duration codes are 1, 3 and 4, so the second and third buttons do not map to
                    // 2 and 3 as they do in the other groups.
                    pain_time = 3;
                    break;
                case R.id.rb_program_time_3:
                    pain_time = 4;
                    break;
            }
        }
    }
}
