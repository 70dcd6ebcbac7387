/*
 * Lists messages page by page through MessageListPrsenter, which reports back through the
 * MessageListView callbacks. The page field is the next page to request. It starts at 1, is reset
 * to 1 by pull-to-refresh or reload, and is increased after every load callback that is not an
 * empty first page. Tapping an item asks the presenter to mark it read; that callback updates the
 * item and opens MessageDetailActivity with it.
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
import com.melberix.yuntie.bean.MessageListModel;
import com.melberix.yuntie.ui.person.adapter.MessageAdapter;
import com.melberix.yuntie.ui.person.presenter.MessageListPrsenter;
import com.melberix.yuntie.ui.person.view.MessageListView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MessageListActivity extends BaseActivity implements MessageListView {
    private static final String TAG = MessageListActivity.class.getSimpleName();

    private XRecyclerView mRecyclerView;
    private List<MessageListModel.DataBean> mDatas;
    private MessageAdapter mAdapter;
    /**
     * Next page to request; page 1 means the list is replaced rather than appended to.
     */
    private int page = 1;
    private MessageListPrsenter mPresenter;
    /**
     * Kept between setMessageRead and onSetMessageRead. A second tap before the reply overwrites
     * it, so the later item is the one opened.
     */
    private int mPosition;
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_message_list, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("消息");
        setLeftDrawable(R.drawable.selector_back);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //如果需要自定义请调用下面2个方法
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
    }

    @Override
    protected void initData() {
        super.initData();
        mDatas = new ArrayList<>();
        // The adapter and this activity share mDatas, and refreshDatas is later called with that
        // same list.
        mAdapter = new MessageAdapter(mDatas);
        mRecyclerView.setAdapter(mAdapter);
        showLoadingDialog();
        mPresenter = new MessageListPrsenter(this,this);
        mPresenter.getMessageList(page);

        mAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setMessageRead(position);
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes onLoadMessageList clear the old items before adding new
                // ones.
                page = 1;
                mPresenter.getMessageList(page);

            }

            @Override
            public void onLoadMore() {
                // Requests the current page, which was already increased after the previous load.
                mPresenter.getMessageList(page);
            }
        });

    }

    private void setMessageRead(int position) {
        mPosition = position;
        MessageListModel.DataBean data = mDatas.get(position);
        String id = data.getId();
        mPresenter.setMessageRead(id);
    }

    @Override
    public void onLoadMessageList(List<MessageListModel.DataBean> data) {
        hideLoadingDialog();
        // An empty first page shows the empty view and returns without increasing page. An empty
        // later page turns off load-more, yet page still increases: an empty page 3 leaves page at
        // 4.
        if(data == null || data.size() ==0){
            if (page == 1){
                mRecyclerView.refreshComplete();
                mRecyclerView.setVisibility(View.GONE);
                showLoadEmptyView();
                setLoadEmptyNoData("暂无数据！",R.mipmap.fail_no_data);
                return;
            }else {
                mRecyclerView.loadMoreComplete();
                ToastUtils.makeText(this, R.string.toast_no_more);
                mRecyclerView.setLoadingMoreEnabled(false);
            }
        }

        if(data != null && data.size() >0){
            hideLoadEmptyView();
            if (page == 1){
                mDatas.clear();
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            }else {
                mRecyclerView.loadMoreComplete();
                mRecyclerView.setLoadingMoreEnabled(true);
            }
            // New items are added to mDatas, and the adapter is refreshed with that whole list.
            mDatas.addAll(data);
            mAdapter.refreshDatas(mDatas);
        }
        page++;
    }

    @Override
    public void onLoadMessageFailure(int errorCode, String desc) {
        hideLoadingDialog();
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        ToastUtils.makeText(this,desc);
    }

    @Override
    public void onSetMessageRead(int errorCode, String desc) {
        // Only errorCode 1 marks the item read, but the detail screen opens for any code.
        if(errorCode == 1) {
            mDatas.get(mPosition).setRead_status("1");
            mAdapter.refreshDatas(mDatas);
        }
        MessageListModel.DataBean data = mDatas.get(mPosition);
        Intent intent = new Intent(this, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", data);
        intent.putExtra("messageBundle",bundle);
        startActivity(intent);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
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
        // Both spinners are stopped before the network error view is shown. onReloadClick then
        // restarts from page 1.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        showLoadEmptyView();
        setLoadEmptyNetErr();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        page = 1;
        mPresenter.getMessageList(page);
    }
}
