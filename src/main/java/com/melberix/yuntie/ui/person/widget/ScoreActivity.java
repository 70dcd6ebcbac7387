/*
 * Lists the user's point history in a paged XRecyclerView, under a header that shows the point
 * total and links to the point mall, the explanation page and the exchange record. The page field
 * drives paging: onResume and pull-to-refresh reset it to 1, load-more asks for the current page,
 * and a successful list callback moves it forward by one. ScoreInfoPresenter loads the total and
 * the list and answers through the ScoreInfoView callbacks, which update mDatas, the adapter and
 * the recycler's refresh and load-more states.
 */
package com.melberix.yuntie.ui.person.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.ScoreAmountInfo;
import com.melberix.yuntie.bean.ScoreListModel;
import com.melberix.yuntie.ui.person.adapter.ScoreListAdapter;
import com.melberix.yuntie.ui.person.presenter.ScoreInfoPresenter;
import com.melberix.yuntie.ui.person.view.ScoreInfoView;
import com.melberix.yuntie.ui.score.widget.ScoreMallActivity;
import com.melberix.yuntie.ui.score.widget.ShoppingRecordsActivity;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ScoreActivity extends BaseActivity implements ScoreInfoView {

    private static final String TAG = "ScoreActivity";

    private XRecyclerView mRecyclerView;

    /**
     * This is the next page to request, starting at 1. It is advanced only in
     * onLoadScoreListSuccess, and not on the empty-first-page path.
     */
    private int page = 1;
    private ScoreListAdapter mAdapter;
    private List<ScoreListModel.DataBean> mDatas;

    private ScoreInfoPresenter mPresenter;

    private TextView tvScoreTotal;

    /**
     * Holds the last non-empty point total, which is passed to the mall. It stays null until a
     * non-empty total has loaded.
     */
    private String mUserScore;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_score, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("积分详情");
        setLeftDrawable(R.drawable.selector_back);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        mPresenter = new ScoreInfoPresenter(this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_score_list, null);
        mRecyclerView.addHeaderView(headerView);

        // The activity itself handles the header buttons in onClick.
        headerView.findViewById(R.id.btn_integral_mall).setOnClickListener(this);
        headerView.findViewById(R.id.tv_score_explain).setOnClickListener(this);
        headerView.findViewById(R.id.btn_exchange_record).setOnClickListener(this);
        tvScoreTotal = (TextView) headerView.findViewById(R.id.tv_score_total);
    }

    @Override
    protected void initData() {
        super.initData();
        mDatas = new ArrayList<>();
        mAdapter = new ScoreListAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                mPresenter.getScoreList(page);
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the last one loaded, because page was already advanced
                // by the previous success.
                mPresenter.getScoreList(page);
            }
        });
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the total and restarts the list from page 1, for
        // example after returning from the mall.
        page = 1;
        mPresenter.getScroeAmount();
        mPresenter.getScoreList(page);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_score_explain:
                startActivity(new Intent(mContext, WebviewActivity.class).putExtra("activie_url", "score_explain"));
                break;
            case R.id.btn_integral_mall:
                Intent mallIntent = new Intent(this, ScoreMallActivity.class);
                mallIntent.putExtra("user_score", mUserScore);
                startActivity(mallIntent);
                break;
            case R.id.btn_exchange_record:
                startActivity(new Intent(this, ShoppingRecordsActivity.class));
                break;
        }
    }

    @Override
    public void onLoadScoreAmount(ScoreAmountInfo.DataBean scoreAmountModel) {
        String integral = scoreAmountModel.getIntegral();
        if (TextUtils.isEmpty(integral)) {
            tvScoreTotal.setText("--");
        } else {
            tvScoreTotal.setText(integral);
            mUserScore = integral;
        }
    }

    @Override
    public void onLoadScoreListSuccess(List<ScoreListModel.DataBean> data) {
        hideLoadingDialog();
        // 没有数据
        if(data == null || data.size() == 0){
            // An empty first page ends the refresh and returns early, so the old rows stay shown
            // and page is not advanced.
            if (page == 1) {
                mRecyclerView.refreshComplete();
                return;
            } else {
                mRecyclerView.loadMoreComplete();
                ToastUtils.makeText(this, R.string.toast_no_more);
                // An empty later page marks the end of the list, so load-more is switched off
                // until a non-empty page turns it back on.
                mRecyclerView.setLoadingMoreEnabled(false);
            }
        }else if(data != null && data.size() > 0){
            if (page == 1) {
                // A fresh first page replaces the existing rows rather than adding to them.
                mDatas.clear();
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            } else {
                mRecyclerView.loadMoreComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            }

            mDatas.addAll(data);

            if (page == 1 && mDatas != null && mDatas.size() > 0) {
                // The first page sets load-more by its size: 10 or more rows keep it on, and fewer
                // turn it off. For example, 7 rows on page 1 disable load-more, and page then
                // becomes 2.
                if(mDatas.size() >= 10){
                    mRecyclerView.setLoadingMoreEnabled(true);
                }else{
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
            }
        }

        mAdapter.refreshData(mDatas);
        // After a first-page success, page becomes 2, so the next onLoadMore asks for page 2.
        page++;
    }

    @Override
    public void onLoadScoreListFailure(int errorCode, String desc) {
        hideLoadingDialog();
        // Both refresh and load-more are ended because either may have started this request. page
        // is left unchanged, so a retry asks for the same page.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        ToastUtils.makeText(this, desc);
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
        hideLoadingDialog();
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Without a network, load-more is turned off and the adapter is redrawn with the rows
        // already held.
        mRecyclerView.setLoadingMoreEnabled(false);
        ToastUtils.makeText(this, getResources().getString(R.string.error_no_network));
        mAdapter.refreshData(mDatas);
    }

}
