/*
 * Edits one field of the user's profile (nickname, gender, birth date or job), chosen by the
 * "operate" int extra. The current values come from the "dataBean" extra. initView shows only the
 * input group for that field: the text box, the two gender rows, or a date text that opens a wheel
 * picker. It also fills that group from dataBean. The right-hand title checks the input, builds a
 * request string with ParamsUtils.UpdataUserInfoParams and sends it with
 * SessionManager.writeToServer. The UpdateUserInfoView methods at the end show the loading dialog,
 * a failure toast, or on success store the nickname and close.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotia.uipickview.TimePickerView;
import com.elnotia.uipickview.view.WheelTimeType;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.UserInfo;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.ui.person.presenter.UpdateUserInfoPresenter;
import com.melberix.yuntie.ui.person.view.UpdateUserInfoView;
import com.melberix.yuntie.utils.DateUtils;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateNicknameOrPhoneActivity extends BaseActivity implements UpdateUserInfoView {

    /**
     * These are the values of the "operate" extra, and a missing extra counts as UPDATE_NICKNAME.
     * Nickname and job share the text box, while gender and birth date each have their own layout.
     */
    public static int UPDATE_NICKNAME = 1;
    public static int UPDATE_SEX = 2;
    public static int UPDATE_AGE = 3;
    public static int UPDATE_DEPART = 4;

    /**
     * initView sets this to the activity, and getInstance returns it. It holds the most recently
     * initialised instance.
     */
    private static Context context;

    private RelativeLayout nicknameLayout;
    private EditText nicknameEdit;
    private ImageView ivDeleteNickname;
    private LinearLayout ll_choise_age, sexlayout;
    private TextView tv_chiose_age;
    private RelativeLayout rel_boy, rel_girl;
    private ImageView iv_boy, iv_girl;
    private UpdateUserInfoPresenter mPresenter;
    /**
     * -1 means no gender has been picked yet. It becomes 1 or 2 from dataBean or from a row tap,
     * and onRightClick refuses to save while it is -1.
     */
    private int sex = -1;
    private int operate;
    /**
     * These are filled by splitting the date text at its first '-'. For example, "1990-05-12"
     * gives year "1990" and month-day "05-12".
     */
    private String birthday_year, birthday_mday;
    private UserInfo.DataBean dataBean;
    private DatePickerDialog dpd;
    /**
     * This picker is only built when operate is UPDATE_AGE, and tapping the date text shows it.
     */
    TimePickerView pvTime;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_update_nickname_or_phone, null);
    }

    @Override
    protected void initView() {
        super.initView();
        context = this;
        nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        ivDeleteNickname = (ImageView) findViewById(R.id.iv_delete_nickname);
        ll_choise_age = (LinearLayout) findViewById(R.id.ll_choise_age);
        tv_chiose_age = (TextView) findViewById(R.id.tv_chiose_age);
        sexlayout = (LinearLayout) findViewById(R.id.linear_sex);
        rel_boy = (RelativeLayout) findViewById(R.id.sex_layout_boy);
        rel_girl = (RelativeLayout) findViewById(R.id.sex_layout_girl);
        iv_boy = (ImageView) findViewById(R.id.iv_sex_boy);
        iv_girl = (ImageView) findViewById(R.id.iv_sex_girl);
        mPresenter = new UpdateUserInfoPresenter(this, this);


        // Every mode reads its starting value from this bean.
        dataBean = (UserInfo.DataBean) getIntent().getSerializableExtra("dataBean");
        operate = getIntent().getIntExtra("operate", UPDATE_NICKNAME);


        if (operate == UPDATE_AGE) {
            setTitle("修改出生日期");
            nicknameLayout.setVisibility(View.GONE);
            sexlayout.setVisibility(View.GONE);
            ll_choise_age.setVisibility(View.VISIBLE);

            // The stored year and month-day are joined with '-' only when a year exists. For
            // example, "1990" and "5-12" give "1990-5-12".
            if (dataBean.getBirthday_year() != null && dataBean.getBirthday_year().length() != 0) {
                tv_chiose_age.setText(dataBean.getBirthday_year() + "-" + dataBean.getBirthday_mday());
            }

            try {
                pvTime = new TimePickerView(this, WheelTimeType.YEAR_MONTH_DAY);
                pvTime.setTitle("日期时间选择");
                Calendar calendar = Calendar.getInstance();
                //出生年份范围：当前年份往前100年
                pvTime.setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));

                //系统当前时间
                pvTime.setTime(null);
                //是否循环滚动
                pvTime.setCyclic(false);
                //设置默认时间
                Date date = new Date();
                // When the text holds a date, DateUtils.dataTwo turns it into a string that
                // Long.parseLong reads as epoch milliseconds, so the picker opens on that date;
                // otherwise it opens on the current time. A failure here jumps to the catch and
                // skips the rest of the picker setup.
                if (tv_chiose_age.getText().toString().trim() != null && tv_chiose_age.getText().toString().trim().length() != 0) {
                    date.setTime(Long.parseLong(DateUtils.dataTwo(tv_chiose_age.getText().toString().trim())));
                } else {
                    date.setTime(System.currentTimeMillis());
                }
                pvTime.setTime(date);
                //点击屏幕之外是否可以取消pickerView的选取

                pvTime.setCancelable(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        tv_chiose_age.setText(format.format(date));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (operate == UPDATE_SEX) {      //代表性别
            setTitle("修改性别");
            nicknameLayout.setVisibility(View.GONE);
            sexlayout.setVisibility(View.VISIBLE);
            ll_choise_age.setVisibility(View.GONE);
            // Only "1" and "2" preselect a row. Any other value leaves sex at -1 and the check
            // marks as laid out.
            if (!TextUtils.isEmpty(dataBean.getGender())) {
                switch (dataBean.getGender()) {
                    case "1":
                        LogUtil.e("tag", "男孩");
                        sex = 1;
                        iv_boy.setVisibility(View.VISIBLE);
                        iv_girl.setVisibility(View.GONE);
                        break;
                    case "2":
                        sex = 2;
                        iv_boy.setVisibility(View.GONE);
                        iv_girl.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            // Nickname and job both use this text box; only the title, the hint and the starting
            // text differ.
            nicknameLayout.setVisibility(View.VISIBLE);
            sexlayout.setVisibility(View.GONE);
            ll_choise_age.setVisibility(View.GONE);

            if (operate == UPDATE_NICKNAME) {
                setTitle("修改昵称");
                nicknameEdit.setHint("请输入您的昵称(15字以内)");
                if (dataBean.getNickname() != null) {
                    nicknameEdit.setText(dataBean.getNickname());
                    // Puts the cursor at the end of the prefilled text.
                    nicknameEdit.setSelection(dataBean.getNickname().length());
                }
                nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (operate == UPDATE_DEPART) {
                setTitle("修改职业");
                nicknameEdit.setHint("请输入您的职业(15字以内)");
                if (dataBean.getJobs() != null) {
                    nicknameEdit.setText(dataBean.getJobs());
                    nicknameEdit.setSelection(dataBean.getJobs().length());
                }
                nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        setLeftDrawable(R.drawable.selector_back);
        setRightTitle("保存");

        ivDeleteNickname.setOnClickListener(this);
        tv_chiose_age.setOnClickListener(this);
        rel_boy.setOnClickListener(this);
        rel_girl.setOnClickListener(this);


        // The clear icon shows only while the box has text. Tapping it empties the box, and this
        // watcher then hides the icon again.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivDeleteNickname.setVisibility(View.VISIBLE);
                } else {
                    ivDeleteNickname.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Returns the activity that initView stored in context, and null if initView has not run yet.
     */
    public static UpdateNicknameOrPhoneActivity getInstance() {
        return (UpdateNicknameOrPhoneActivity) context;

    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // 在TextView上显示日期
            tv_chiose_age.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            birthday_year = String.valueOf(year);
            birthday_mday = String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
            tv_chiose_age.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_delete_nickname:
                nicknameEdit.setText("");
                break;
            case R.id.tv_chiose_age:
                pvTime.show();
                break;
            // Each gender row sets sex and swaps which check mark is visible, the same way
            // initView preselects them.
            case R.id.sex_layout_boy:
                LogUtil.e("tag", "男孩");
                sex = 1;
                iv_boy.setVisibility(View.VISIBLE);
                iv_girl.setVisibility(View.GONE);
                break;
            case R.id.sex_layout_girl:
                LogUtil.e("tag", "女孩");
                sex = 2;
                iv_boy.setVisibility(View.GONE);
                iv_girl.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // Both inputs are read in every mode, but only the one matching operate is checked and
        // sent.
        String info = nicknameEdit.getText().toString().trim();
        String usrAge = tv_chiose_age.getText().toString().trim();
        String params = "";
        if (operate == UPDATE_NICKNAME) {
            if (TextUtils.isEmpty(info)) {
                ToastUtils.makeText(this, "请输入您的昵称");
                return;
            }
            // Length is counted after trimming, so 15 characters pass and 16 are refused.
            if (info.length() > 15) {
                ToastUtils.makeText(this, "字数不能超过15");
                return;
            }
            // Each mode passes only its own field to UpdataUserInfoParams and puts "" or -1 in the
            // other places.
            params = ParamsUtils.UpdataUserInfoParams(info, -1, -1, "", "", "", mContext);
        } else if (operate == UPDATE_AGE) {
            if (TextUtils.isEmpty(usrAge)) {
                ToastUtils.makeText(this, "请选择您的出生日期");
                return;
            }
            try {
                //拆分出年份和月日
                String str = tv_chiose_age.getText().toString().trim();

                // Splits at the first '-': "1990-05-12" gives year "1990" and month-day "05-12". A
                // text with no '-' makes substring throw; the catch prints it, params stays "",
                // and the send below still runs.
                birthday_year = str.substring(0, str.indexOf("-"));

                birthday_mday = str.substring(str.indexOf("-") + 1, str.length());

                params = ParamsUtils.UpdataUserInfoParams("", -1, -1, "", birthday_year, birthday_mday, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (operate == UPDATE_DEPART) {
            if (TextUtils.isEmpty(info)) {
                ToastUtils.makeText(this, "请输入您的职业");
                return;
            }
            if (info.length() > 15) {
                ToastUtils.makeText(this, "字数不能超过15");
                return;
            }
            params = ParamsUtils.UpdataUserInfoParams("", -1, -1, info, "", "", mContext);
        } else if (operate == UPDATE_SEX) {
            if (sex == -1) {
                ToastUtils.makeText(this, "请选择您的性别");
                return;
            }
            params = ParamsUtils.UpdataUserInfoParams("", -1, sex, "", "", "", mContext);
        }
        // Reached for every mode whose checks passed. A failed check returns earlier with a toast
        // and sends nothing.
        SessionManager.getInstance().writeToServer(params, mContext);
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void onUpdateUserInfoSuccess(String nickname, String avatarUrl) {
        ToastUtils.makeText(this, "修改成功");
        SPUtil.putString(this, "nickname", nickname);
        finish();
    }

    @Override
    public void onUpdateUserInfoFailure(int errorCode, String desc) {
        ToastUtils.makeText(this, desc);
    }

}
