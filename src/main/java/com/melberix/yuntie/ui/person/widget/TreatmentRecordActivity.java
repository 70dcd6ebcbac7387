/*
 * Shows the deprecated "my treatment" screen: a pull-to-refresh list of treatment records under a
 * header with total, daily, weekly and today's treatment time. The presenter's getRecords is
 * called on start, on pull-down and on reload, and its result comes back through the
 * TreatmentRecordView callbacks. A result with records fills or updates the adapter and header, an
 * empty one swaps in the empty layout, and a failure only shows a toast. Loading more is turned
 * off after each success.
 */
package com.melberix.yuntie.ui.person.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.TreatmentRecordList;
import com.melberix.yuntie.ui.person.adapter.TreatmentRecordAdapter;
import com.melberix.yuntie.ui.person.presenter.TreatmentRecordPresenter;
import com.melberix.yuntie.ui.person.view.TreatmentRecordView;
import com.melberix.yuntie.utils.ToastUtils;

@Deprecated
public class TreatmentRecordActivity  extends BaseActivity implements TreatmentRecordView {
    private XRecyclerView mRecyclerView;
    private TreatmentRecordPresenter mPresenter;
    private TreatmentRecordAdapter mAdapter;
    private TextView tv_treatment_all_time,tv_treatment_day,tv_treatment_today_time,tv_treatment_week_time;
    private RelativeLayout include_treatment_record_empty;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_treatment_record, null);
    }

    @Override
    protected void initView() {
        super.initView();
        //修改标题栏颜色
        getNavigationBar().setBackgroundResource(R.color.blue_48a9f3);
        setTitle("我的治疗");
        setLeftDrawable(R.drawable.selector_back);
        //修改状态栏颜色
        setStatusColor(Color.parseColor("#48a9f3"));
        showStatusColor();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        include_treatment_record_empty = (RelativeLayout) findViewById(R.id.include_treatment_record_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        //设置头部
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_treatment_record, null);
        // The header is added and its text views found here, before initData makes the first
        // request, so they exist when results arrive.
        mRecyclerView.addHeaderView(headerView);
        tv_treatment_all_time = (TextView) headerView.findViewById(R.id.tv_treatment_all_time);
        tv_treatment_day = (TextView) headerView.findViewById(R.id.tv_treatment_day);
        tv_treatment_today_time = (TextView) headerView.findViewById(R.id.tv_treatment_today_time);
        tv_treatment_week_time = (TextView) headerView.findViewById(R.id.tv_treatment_week_time);

    }


    @Override
    protected void initData() {
        super.initData();
        mPresenter = new TreatmentRecordPresenter(this,this);
        showLoadingDialog();
        mPresenter.getRecords();
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPresenter.getRecords();
            }

            @Override
            public void onLoadMore() {

            }
        });


    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onLoadRecordSuccess(TreatmentRecordList data) {
        hideLoadingDialog();
        // refreshComplete stops the pull-down indicator started by onRefresh; the first load
        // instead uses the loading dialog hidden above.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.refreshComplete();
        // A null result, a null body or an empty list shows the empty layout and hides the list.
        // The header totals are then left as they were.
        if (data==null||data.getData()==null||data.getData().getList() == null || data.getData().getList().size() == 0) {
            include_treatment_record_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            include_treatment_record_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The adapter is built from the first result; later results are handed to it.
            if (mAdapter == null) {
                mAdapter = new TreatmentRecordAdapter(data);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.refreshData(data);
            }
            if (data == null) {
                showLoadEmptyView();
                setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
            }else {
                if (data.getData()==null||data.getData().getList().size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                }
                // Each total replaces the header text only when the server sent it, so a missing
                // field keeps the earlier value.
                if (data.getData().getAllTime()!=null){
                    tv_treatment_all_time.setText(""+data.getData().getAllTime());
                }
                if (data.getData().getTodayTime()!=null){
                    tv_treatment_today_time.setText(""+data.getData().getTodayTime());
                }
                if (data.getData().getWeekTime()!=null){
                    tv_treatment_week_time.setText(""+data.getData().getWeekTime());
                }
                if (data.getData().getAllDay()!=null){
                    // The day count is wrapped in the "共…天" format; the other totals are shown as
                    // raw values.
                    tv_treatment_day.setText("共"+data.getData().getAllDay()+"天");
                }


            }
        }
    }

    @Override
    public void onLoadRecodsFailure(int errorCode, String desc) {
        hideLoadingDialog();
        // On failure the list and header keep their last contents; only the refresh indicator and
        // the dialog are cleared and the message is shown.
        mRecyclerView.refreshComplete();
        ToastUtils.makeText(this, desc);
    }

    /**
     * Left empty because initData and onReloadClick show the loading dialog themselves before each
     * request.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showNoNetwork() {
        // Replaces the content with the empty view in its network-error state; its reload button
        // leads to onReloadClick.
        showLoadEmptyView();
        setLoadEmptyNetErr();
    }

    /**
     * Retries the first load with the loading dialog, through the same getRecords call as a
     * pull-down.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        showLoadingDialog();
        mPresenter.getRecords();
    }
}
