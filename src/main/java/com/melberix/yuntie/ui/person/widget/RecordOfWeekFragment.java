/*
 * Shows a weekly treatment summary: initData creates the presenter and asks it for the "week"
 * report, and the presenter answers through the TreatmentReportView callbacks. A successful load
 * fills three text views with treatment time in hours, pain relief and pain rating, using "--" for
 * any empty field. A failure or a lost network switches to the empty view, and its reload action
 * asks for the same report again.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.TreatmentReport;
import com.melberix.yuntie.ui.person.presenter.TreatmentReportPresenter;
import com.melberix.yuntie.ui.person.view.TreatmentReportView;
import com.melberix.yuntie.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RecordOfWeekFragment extends BaseFragment implements TreatmentReportView {

    private TreatmentReportPresenter mPresenter;

    private TextView tvTreatmentTime; // 治疗时长
    private TextView tvTreatmentReliefPain; // 缓解疼痛
    private TextView tvTreatmentPainValue; // 疼痛评价

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_of_day, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        hideNavigationBar();
        // The lookups go through getView(), so initView needs the fragment's view to be inflated
        // already.
        tvTreatmentTime = (TextView) getView().findViewById(R.id.tv_treatment_time);
        tvTreatmentReliefPain = (TextView) getView().findViewById(R.id.tv_treatment_relief_pain);
        tvTreatmentPainValue = (TextView) getView().findViewById(R.id.tv_treatment_pain_value);
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter = new TreatmentReportPresenter(getActivity(), this);
        mPresenter.getReport("week");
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
    public void showNoNetwork() {
        showLoadEmptyView();
        setLoadEmptyNetErr();
    }

    @Override
    public void onLoadReportSuccess(TreatmentReport.DataBean data) {
        hideLoadEmptyView();
        // 治疗时长
        if (TextUtils.isEmpty(data.getUse_time())) {
            tvTreatmentTime.setText("--");
        } else {
            // use_time holds a count of seconds as a string; a non-numeric value makes parseInt
            // throw.
            Integer seconds = Integer.parseInt(data.getUse_time());
            if (seconds != 0) {
                // 秒换算为小时，保留两位小数
                double f = seconds/(double) (60 * 60);
                // For example, 5400 seconds gives 1.5, and 4000 seconds gives 1.1111..., which
                // rounds half up to 1.11. The text comes from the double, so 1.5 shows as "1.5",
                // not "1.50".
                double d = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvTreatmentTime.setText("" + d);
            } else {
                // This branch only runs when seconds is 0, so it always shows "0".
                tvTreatmentTime.setText(new DecimalFormat("0").format(new Integer(seconds / (60 * 60) )));
            }
        }
        // 缓解疼痛
        if (TextUtils.isEmpty(data.getRelief_pain())) {
            tvTreatmentReliefPain.setText("--");
        } else {
            tvTreatmentReliefPain.setText(data.getRelief_pain());
        }
        // 疼痛评价
        if (TextUtils.isEmpty(data.getPain_value())) {
            tvTreatmentPainValue.setText("--");
        } else {
            tvTreatmentPainValue.setText(data.getPain_value());
        }
    }

    @Override
    public void onLoadReportFailure(int errorCode, String desc) {
        ToastUtils.makeText(getActivity(), desc);
        // A failure leaves the empty view in its no-data state, while showNoNetwork marks it as a
        // network error.
        showLoadEmptyView();
        setLoadEmptyNoData();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // mPresenter is created in initData, so a reload depends on initData having run.
        mPresenter.getReport("week");
    }

}
