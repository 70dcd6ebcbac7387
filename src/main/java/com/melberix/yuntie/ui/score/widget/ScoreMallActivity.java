/*
 * Shows the user's point balance and a paged, pull-to-refresh list of reward items. Each load goes
 * through the presenter with the page and list_rows parameters built from page and pageSize. Each
 * response carries both the balance and one page of items. setRV decides from page whether to
 * replace or append, and advances page. Tapping an item opens its details, while the adapter's
 * other item callback checks the balance and goes straight to ShoppingActivity.
 */
package com.melberix.yuntie.ui.score.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.Goods;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.presenter.ScoreMailImpl;
import com.melberix.yuntie.ui.score.view.ResultView;
import com.melberix.yuntie.ui.score.widget.adapter.OnItemListener;
import com.melberix.yuntie.ui.score.widget.adapter.ScoreMallListAdapter;
import com.melberix.yuntie.utils.JListKit;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreMallActivity extends BaseActivity implements OnItemListener, ResultView, XRecyclerView.LoadingListener, ScoreMallListAdapter.onItemClickListener {
    private static final String TAG = "ScoreActivity";
    private static final String PAGE = "page";
    private static final String PAGE_SIZE = "list_rows";
    private ScoreMallListAdapter mAdapter;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page and is reset to
     * 1 by pull-to-refresh and on every resume.
     */
    private int page = 1;
    private int pageSize = 20;
    private CommonPresenter mPresenter;
    /**
     * The adapter is built on this same list, and setRV clears and refills it in place before
     * refreshing the adapter.
     */
    private List<Goods.DataBean.ListBean> mGoodsData;
    private XRecyclerView mRecyclerView;
    private TextView mTvMyScore;
    /**
     * Balance text from the latest response; it is used in the affordability check and passed on
     * to the details screen.
     */
    private String userScore;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_score_mall, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("积分商城");
        setLeftDrawable(R.drawable.selector_back);
        mPresenter = new ScoreMailImpl(this, this);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_score_mall);
        mTvMyScore = (TextView) findViewById(R.id.tv_my_score_in_mall);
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

        mGoodsData = JListKit.newArrayList();
        mAdapter = new ScoreMallListAdapter(this, mGoodsData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemListener(this);
        mRecyclerView.setLoadingListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, the first one included, reloads from the first page, so the balance and the
        // list are fresh after an exchange.
        page = 1;
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    /**
     * Builds the query from the current fields. For example, page 3 gives
     * {"page":"3","list_rows":"20"}.
     */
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
    public void onItemClick(View view, int position) {

        // Compares the balance from the last response with the item's cost as integers and blocks
        // the order screen when the balance is lower.
        if (Integer.parseInt(userScore) < Integer.parseInt(mGoodsData.get(position).getScore())) {
            ToastUtils.makeText(mContext, "您积分不足，不能兑换");
            return;
        }
        Intent mallIntent = new Intent(this, ShoppingActivity.class);
        mallIntent.putExtra("goods", mGoodsData.get(position));
        startActivity(mallIntent);
    }

    @Override
    public void loadSuccess(Object object, Type type) {
        Goods goods = (Goods) object;

        String hint = "我的积分：";
        // The balance is refreshed on every response, including load-more pages, so it follows the
        // latest server value.
        userScore = goods.getData().getIntegral();
        String ss = hint + userScore;
        SpannableString ssScore = new SpannableString(ss);
        // Colours only the number after the label: the span runs from the end of the hint to the
        // end of the text. A balance of "120" after the 5-character hint gives a span of 5 to 8.
        ssScore.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_ff3b2f)), hint.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // If setting the styled text throws, the plain unstyled text is shown instead.
        try {
            mTvMyScore.setText(ssScore);
        } catch (Exception e) {
            mTvMyScore.setText(ss);
        }

        List<Goods.DataBean.ListBean> goodsData = goods.getData().getList();
        setRV(goodsData);
    }

    @Override
    public void loadFail(Type type) {
        // Stops both the refresh and the load-more indicators and re-enables loading more. page is
        // unchanged, so the next attempt asks for the same page again.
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
    public void onLoadMore() {
        // Uses the page already advanced after the last non-empty result, so it asks for the next
        // unseen page.
        mPresenter.operate(getPageParams(), Type.NULL);
    }

    /**
     * When the items are non-empty, page 1 replaces the list and later pages append to it, and
     * page then moves on. For example, 20 items on page 1 clear the old list, add 20 and set page
     * to 2. When the items are empty or null, page 1 clears the list, hides it and shows the empty
     * view. A later page shows the no-more toast and turns loading more off, with page left as it
     * was.
     */
    private void setRV(List<Goods.DataBean.ListBean> goodsData) {
        if (goodsData != null && goodsData.size() > 0) {
            if (page == 1) {
                mGoodsData.clear();
                mRecyclerView.refreshComplete();
            } else {
                mRecyclerView.loadMoreComplete();
            }
            mRecyclerView.setLoadingMoreEnabled(true);
            mGoodsData.addAll(goodsData);
            mAdapter.refreshDatas(mGoodsData);
            page++;
        } else {
            if (page == 1) {
                mGoodsData.clear();
                mRecyclerView.refreshComplete();
                mRecyclerView.setVisibility(View.GONE);
                showLoadEmptyView();
                setLoadEmptyNoData("暂无数据！", R.mipmap.fail_no_data);
            } else {
                mRecyclerView.loadMoreComplete();
                ToastUtils.makeText(this, R.string.toast_no_more);
                mRecyclerView.setLoadingMoreEnabled(false);
            }
        }
    }

    /**
     * Opens the details screen with the item id and the current balance string, which that screen
     * uses for its own exchange check.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent=new Intent(this,ScoreDetailsActivity.class);
        intent.putExtra("goods_id",mGoodsData.get(position).getId());
        intent.putExtra("userscore",userScore);
        startActivity(intent);

    }

}
