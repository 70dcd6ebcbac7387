/*
 * Shows the user's pain evaluations as a paged list with pull-to-refresh and load-more. Requests
 * go through CommentListPresenter, which reports back through the CommentListView callbacks,
 * mainly refreshList. The page counter is shared between the loading listener and refreshList:
 * listeners request the current page, and refreshList advances it only once a result arrives.
 * Tapping an item opens its detail in WebviewActivity by id.
 */
package com.melberix.yuntie.ui.person.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.ui.person.adapter.CommentListAdapter;
import com.melberix.yuntie.ui.person.model.CommentListModel;
import com.melberix.yuntie.ui.person.presenter.CommentListPresenter;
import com.melberix.yuntie.ui.person.view.CommentListView;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity implements CommentListView {
    private XRecyclerView mRecyclerView;
    private static final String TAG = "CommentListActivity";
    private List<CommentListModel.DataBean> mData;
    private CommentListAdapter mAdapter;
    private CommentListPresenter mPresenter;
    /**
     * The next page to request, starting at 1. Refresh resets it; refreshList increments it after
     * each result.
     */
    private int page = 1;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_comment_list, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("我的疼痛评价");
        setLeftDrawable(R.drawable.selector_back);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mPresenter = new CommentListPresenter(this, this);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
    }

    @Override
    protected void initData() {
        super.initData();
        setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
        mData = new ArrayList<>();
        mAdapter = new CommentListAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);
        // Initial load of page 1; its result arrives in refreshList, which then moves page to 2.
        mPresenter.getMessageList(page);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes refreshList clear mData and replace the list instead of
                // appending.
                page = 1;
                mPresenter.getMessageList(page);
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // No increment here: page already points past the last loaded page because
                // refreshList advanced it.
                mPresenter.getMessageList(page);
            }
        });
        mAdapter.setOnItemClickListener(new CommentListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The adapter position is shifted down by one before indexing mData, e.g. position
                // 1 opens mData.get(0). come_where 1 tells WebviewActivity what kind of entry
                // opened it.
                startActivity(new Intent(CommentListActivity.this, WebviewActivity.class)
                        .putExtra("health_comment_id", mData.get(position - 1).getId())
                        .putExtra("come_where", 1));
            }
        });
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        showLoadEmptyView();
        setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
        ToastUtils.makeText(this,"暂无数据!");
    }

    @Override
    public void refreshList(List<CommentListModel.DataBean> list) {
        // A null or empty result means "nothing" on page 1, which hides the list and shows the
        // empty view. On a later page it means the end: load-more is switched off.
        if (list == null || list.size() == 0) {
            if (page == 1) {
                mRecyclerView.refreshComplete();
                mRecyclerView.setVisibility(View.GONE);
                showEmpty();
                return;
            } else {
                mRecyclerView.loadMoreComplete();
                ToastUtils.makeText(this, R.string.toast_no_more);
                mRecyclerView.setLoadingMoreEnabled(false);
            }
            // Load-more is already disabled at this point, so this advance only matters once a
            // refresh resets page to 1 again.
            page++;
            return;
        }
        if (list != null && list.size() > 0) {
            hideLoadEmptyView();
            // Example: refresh returns 10 items on page 1, so the old items are cleared, the 10
            // are added, and page becomes 2. A later page-2 result is appended after them.
            if (page == 1) {
                mData.clear();
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            } else {
                mRecyclerView.loadMoreComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            }
            mData.addAll(list);
            mAdapter.refreshDatas(mData);
            page++;
        }
    }

    @Override
    public void showEmpty() {
        showLoadEmptyView();
        setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
    }

    @Override
    public void onLoadMessageFailure(int errorCode, String desc) {
        hideLoadingDialog();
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
        showLoadEmptyView();
        setLoadEmptyNetErr();
    }
}
