/*
 * Shows the daily treatment summary. initData creates a TreatmentReportPresenter and requests the
 * "day" report. Its callbacks either fill three text views or switch the base fragment's empty
 * view to a network-error or no-data state. The reload action on that empty view repeats the same
 * request.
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

public class RecordOfDayFragment extends BaseFragment implements TreatmentReportView {
    private static final String TAG = "RecordOfDayFragment";
    private TextView tvTreatmentTime;
    private TextView tvTreatmentReliefPain;
    private TextView tvTreatmentPainValue;
    private TreatmentReportPresenter mPresenter;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_of_day, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        hideNavigationBar();
        // Views come from getView(), so this has to run after the layout from onCreateFragmentView
        // is attached.
        tvTreatmentTime = (TextView) getView().findViewById(R.id.tv_treatment_time);
        tvTreatmentReliefPain = (TextView) getView().findViewById(R.id.tv_treatment_relief_pain);
        tvTreatmentPainValue = (TextView) getView().findViewById(R.id.tv_treatment_pain_value);
    }

    @Override
    public void initData() {
        super.initData();
        mPresenter = new TreatmentReportPresenter(getActivity(), this);
        mPresenter.getReport("day");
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
        // Clears any empty view left by an earlier failure before the figures are filled.
        hideLoadEmptyView();
        if (TextUtils.isEmpty(data.getUse_time())) {
            tvTreatmentTime.setText("--");
        } else {
            // 使用时长以秒返回，显示为小时
            Integer x = Integer.parseInt(data.getUse_time());
            // Seconds become hours rounded half-up to two places: 5400 gives 1.5 and 3700 gives
            // 1.03. Zero takes the else branch and shows "0" rather than "0.0". A value that is
            // not an integer string makes parseInt throw.
            if (x != 0) {
                double format_x = x / 3600.0;
                double result_x = new BigDecimal(format_x).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvTreatmentTime.setText("" + result_x);
            } else {
                DecimalFormat format = new DecimalFormat("0");
                int format_x = x / 3600;
                String result_x = format.format(format_x);
                tvTreatmentTime.setText(result_x);
            }
        }
        // Missing relief and pain values show the same "--" placeholder as a missing duration.
        if (TextUtils.isEmpty(data.getRelief_pain())) {
            tvTreatmentReliefPain.setText("--");
        } else {
            tvTreatmentReliefPain.setText(data.getRelief_pain());
        }
        if (TextUtils.isEmpty(data.getPain_value())) {
            tvTreatmentPainValue.setText("--");
        } else {
            tvTreatmentPainValue.setText(data.getPain_value());
        }
    }

    @Override
    public void onLoadReportFailure(int errorCode, String desc) {
        // A failure shows the server message as a toast and leaves the no-data empty view in place
        // of the figures.
        ToastUtils.makeText(getActivity(), desc);
        showLoadEmptyView();
        setLoadEmptyNoData();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries the same "day" report after an error.
        mPresenter.getReport("day");
    }
}
