/*
 * Shows the user's exchange records as a paged list with pull-to-refresh and load-more. initData
 * sends the first request, and onRefresh and onReloadClick reset page to 1 before requesting.
 * onLoadMore requests whatever page currently holds. Every reply goes through setRV, which
 * increments page after applying a page, so the next load-more asks for the following one. Every
 * request is sent with Type.NULL.
 */
package com.melberix.yuntie.ui.score.widget;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.ShoppingRecord;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.presenter.ShoppingRecordlImpl;
import com.melberix.yuntie.ui.score.view.ResultView;
import com.melberix.yuntie.ui.score.widget.adapter.ShoppingRecordsAdapter;
import com.melberix.yuntie.utils.JListKit;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingRecordsActivity extends BaseActivity implements ResultView,
        XRecyclerView.LoadingListener{
    private static final String TAG = "ShoppingRecordsActivity";
    private static final String PAGE = "page";
    private static final String PAGE_SIZE = "list_rows";
    private ShoppingRecordsAdapter mAdapter;
    private List<ShoppingRecord.DataBean> mData;
    private XRecyclerView mRecyclerView;
    private CommonPresenter mPresenter;
    private int page = 1;
    /**
     * Also the threshold in setRV: a first page shorter than this turns load-more off.
     */
    private int pageSize = 20;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_shopping_record, null);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("兑换记录");
        setLeftDrawable(R.drawable.selector_back);

        mPresenter = new ShoppingRecordlImpl(this,this);
        mRecyclerView = (XRecyclerView)findViewById(R.id.rv_score_mall);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

    }


    @Override
    protected void initData() {
        super.initData();
        mData = JListKit.newArrayList();
        mAdapter = new ShoppingRecordsAdapter(this,mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(this);

        // The first load uses page 1, so setRV clears the list and completes the refresh state.
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    private Map<String, String> getPageParams() {
        Map<String, String> params = new HashMap<>();
        params.put(PAGE, "" + page);
        params.put(PAGE_SIZE, "" + pageSize);
        return params;
    }


    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void loadSuccess(Object object, Type type) {
        // The type is ignored because this screen makes only one kind of request.
        ShoppingRecord shoppingRecord = (ShoppingRecord) object;
        List<ShoppingRecord.DataBean> shoppingData = shoppingRecord.getData();
        setRV(shoppingData);
    }

    @Override
    public void loadFail(Type type) {
        // Both the refresh and load-more indicators are ended, since either request may have
        // failed. Loading stays enabled for a retry, and page is not changed, so the retry asks
        // for the same page.
        mRecyclerView.refreshComplete();
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.loadMoreComplete();
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    @Override
    public void onRefresh() {
        page = 1;
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        page = 1;
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    @Override
    public void onLoadMore() {
        // page has no reset here. After a first page of 20 rows, setRV has already moved it to 2.
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    // Applies one loaded page to the list and advances the page counter
    private void setRV(List<ShoppingRecord.DataBean> shoppingData) {
        // The inner check repeats this one, so only the page-1 versus later-page split matters.
        // Page 1 clears old rows and ends the refresh; later pages append and end load-more.
        if (shoppingData != null && shoppingData.size() != 0) {
            if (shoppingData != null && shoppingData.size() > 0) {
                if (page == 1) {
                    mData.clear();
                    mRecyclerView.refreshComplete();
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.loadMoreComplete();
                    mRecyclerView.setLoadingMoreEnabled(true);
                }
                mData.addAll(shoppingData);
                // Only the first page decides whether more may exist. With 20 rows and pageSize
                // 20, load-more stays on; with 5 rows it is turned off. Later non-empty pages
                // always leave it on.
                if (page == 1 && mData != null && mData.size() > 0) {
                    if (mData.size() >= pageSize) {
                        mRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
            }
        } else {
            // An empty first page shows the no-data view and returns before page++, so page stays
            // 1. An empty later page shows "no more", disables loading, and still falls through to
            // refresh the adapter and increment page, for example from 3 to 4.
            if (page == 1) {
                mRecyclerView.refreshComplete();
                showLoadEmptyView();
                setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
                return;
            } else {
                mRecyclerView.loadMoreComplete();
                ToastUtils.makeText(this, R.string.toast_no_more);
                mRecyclerView.setLoadingMoreEnabled(false);
            }
        }
        // The adapter is refreshed with the accumulated list before page advances. Each non-empty
        // page therefore moves the counter forward by one.
        mAdapter.refreshDatas(mData);
        page++;
    }
}
