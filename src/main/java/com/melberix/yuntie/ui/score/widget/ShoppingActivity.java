/*
 * Shows one goods item passed in the Intent, lets the user pick a quantity and a delivery address,
 * and submits the exchange order through a presenter. The address list is requested on every
 * onResume, and each presenter reply comes back through loadSuccess or loadFail, routed by its
 * Type. The adapter reports edit, delete, set-default and select actions to this activity;
 * deleting or setting a default triggers a fresh address request. mAddressData is the same list
 * object the adapter was built with, and it is changed in place. A successful submit opens the
 * success screen and closes this one.
 */
package com.melberix.yuntie.ui.score.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.Address;
import com.melberix.yuntie.bean.Goods;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.presenter.ShoppingImpl;
import com.melberix.yuntie.ui.score.view.ResultProcessView;
import com.melberix.yuntie.ui.score.widget.adapter.OnItemListener;
import com.melberix.yuntie.ui.score.widget.adapter.UserAddressListAdapter;
import com.melberix.yuntie.utils.JListKit;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.YTImageLoader;
import com.melberix.yuntie.view.StrokeImgView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingActivity extends BaseActivity implements
        OnItemListener, ResultProcessView,
        XRecyclerView.LoadingListener, UserAddressListAdapter.OnClickBackCall {
    private static final String TAG = "ShoppingActivity";
    private static final String PAGE = "page";
    private static final String PAGE_SIZE = "list_rows";
    private UserAddressListAdapter mAdapter;
    private List<Address.DataBean> mAddressData;
    private XRecyclerView mRecyclerView;
    private CommonPresenter mPresenter;
    private TextView mTvGoodsCount;
    private StrokeImgView mIvGoodsImg;
    private TextView mTvGoodsName;
    private TextView mTvGoodsScore;
    private TextView mTvGoodsdesp;
    private Goods.DataBean.ListBean mGoodsData;
    private Button btn_ok;
    private LinearLayout ll_add_address_write;
    private Button btn_add_address_blue;
    /**
     * page and pageSize are never changed in this class, so every address request asks for page 1
     * with 20 rows.
     */
    private int page = 1;
    private int pageSize = 20;
    private int pos;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_mall_shopping, null);
        return view;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("积分商城");
        setLeftDrawable(R.drawable.selector_back);
        mPresenter = new ShoppingImpl(this, this);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_user_address);
        mTvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
        mIvGoodsImg = (StrokeImgView) findViewById(R.id.iv_goods_img);
        mTvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        mTvGoodsScore = (TextView) findViewById(R.id.tv_goods_score);
        mTvGoodsdesp = (TextView) findViewById(R.id.tv_goods_desp);
        btn_ok = (Button) findViewById(R.id.bt_shopping_ok);
        ll_add_address_write = (LinearLayout) findViewById(R.id.ll_shopping_add_address_write);
        btn_add_address_blue = (Button) findViewById(R.id.bt_shopping_add_address_blue);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(23);
        mRecyclerView.setLoadingMoreProgressStyle(17);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        // The address list is fetched as a single page, so the load-more footer is turned off from
        // the start.
        mRecyclerView.setLoadingMoreEnabled(false);

        // In this screen the quantity controls are shown and the exchange button is hidden.
        findViewById(R.id.rl_goods_add_sub).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_exchange_goods).setVisibility(View.GONE);

        findViewById(R.id.bt_goods_sub).setOnClickListener(this);
        findViewById(R.id.bt_goods_add).setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_add_address_blue.setOnClickListener(this);
        ll_add_address_write.setOnClickListener(this);

    }


    @Override
    protected void initData() {
        super.initData();
        mAddressData = JListKit.newArrayList();
        // This activity is passed to the adapter for its callbacks, which route to EditAddress,
        // DeleteAddress, DefaultAddress and SelectAddress below.
        mAdapter = new UserAddressListAdapter(this, mAddressData, this);
        mRecyclerView.setAdapter(mAdapter);
        // When the "goods" extra is absent, the header stays blank and no pull-to-refresh listener
        // is attached. Submitting would then read the id from a null bean.
        mGoodsData = (Goods.DataBean.ListBean) getIntent().getSerializableExtra("goods");
        if (mGoodsData != null) {
            YTImageLoader.display(this, mIvGoodsImg, mGoodsData.getPicture());
            mTvGoodsName.setText(mGoodsData.getName());
            mTvGoodsScore.setText(mGoodsData.getScore());
            mTvGoodsdesp.setText(mGoodsData.getExchange_intro());
            mRecyclerView.setLoadingListener(this);


        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including after AddAddressActivity
        // closes. New or edited addresses therefore appear even though those launches do not ask
        // for a result.
        mPresenter.operate(getAddressParams(), Type.GET_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_shopping_add_address_write:
            case R.id.bt_shopping_add_address_blue:
                Intent addIntent = new Intent(this, AddAddressActivity.class);
                startActivity(addIntent);
                break;
            case R.id.bt_shopping_ok:
                submitParams();
                break;
            case R.id.bt_goods_sub:
                // The count text is parsed on each tap, so the TextView itself holds the quantity.
                // Decrementing happens only from 1 or more, so "1" becomes "0" and "0" stays "0".
                // Adding has no upper bound.
                int countSub = Integer.parseInt(mTvGoodsCount.getText().toString().trim());
                if (countSub >= 1) {
                    countSub--;
                    mTvGoodsCount.setText(countSub + "");
                }
                break;
            case R.id.bt_goods_add:
                int countAdd = Integer.parseInt(mTvGoodsCount.getText().toString().trim());
                countAdd++;
                mTvGoodsCount.setText(countAdd + "");
                break;
            default:
                break;
        }
    }




    @Override
    public void onItemClick(View view, int position) {
        Intent addIntent = new Intent(this, AddAddressActivity.class);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(addIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 0) {
            Address.DataBean temp = data.getParcelableExtra("new_address");
            if (temp != null) {
                // The returned address is appended locally. onResume runs after this callback and
                // requests the list again, and that reply replaces the whole list.
                mAddressData.add(temp);
                mAdapter.refreshDatas(mAddressData);
            }
        }
    }

    @Override
    public void loadSuccess(Object object, Type type) {
        switch (type) {
            case GET_ADDRESS:
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(false);
                Address address = (Address) object;
                // The list is cleared and refilled rather than reassigned, because the adapter
                // holds this same list object.
                mAddressData.clear();
                mAddressData.addAll(address.getData());
                mAdapter.refreshDatas(mAddressData);
                // With no addresses, the add button is the only action shown, the confirm button
                // is hidden, and the selection is reset to -1 so submitParams refuses to submit.
                if (mAddressData == null || mAddressData.size() <= 0) {
                    btn_add_address_blue.setVisibility(View.VISIBLE);
                    ll_add_address_write.setVisibility(View.GONE);
                    btn_ok.setVisibility(View.GONE);
                    mAdapter.setSelectItem(-1,true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    btn_add_address_blue.setVisibility(View.GONE);
                    ll_add_address_write.setVisibility(View.VISIBLE);
                    btn_ok.setVisibility(View.VISIBLE);
                    // Preselect the default address, if any
                    for (int i = 0; i < mAddressData.size(); i++) {
                        if (mAddressData.get(i).getDefault_status().equals("1")) {
                            mAdapter.setSelectItem(i, true);
                            mAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            mAdapter.setSelectItem(-1,true);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            case SUBMIT_SHOPPING:
                // The success screen replaces this one, so Back does not return to a submitted
                // order.
                startActivity(new Intent(this, ShopingSuccessActivity.class));
                finish();
                break;
            case DELETE_ADDRESS:
                // After a delete or default change, the list is reloaded so that the rows and the
                // default preselection match the server.
                mPresenter.operate(getAddressParams(), Type.GET_ADDRESS);
                break;
            case DEFAULT_ADDRESS:
                mPresenter.operate(getAddressParams(), Type.GET_ADDRESS);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFail(Type type) {
        switch (type) {
            case GET_ADDRESS:
                // On failure, the buttons follow whatever the list still holds from the last
                // success. An earlier list stays usable, and an empty one shows only the add
                // button.
                if (mAddressData != null && mAddressData.size() > 0) {
                    btn_add_address_blue.setVisibility(View.GONE);
                    ll_add_address_write.setVisibility(View.VISIBLE);
                    btn_ok.setVisibility(View.VISIBLE);
                } else {
                    btn_add_address_blue.setVisibility(View.VISIBLE);
                    ll_add_address_write.setVisibility(View.GONE);
                    btn_ok.setVisibility(View.GONE);
                }
                mRecyclerView.refreshComplete();
                mRecyclerView.setLoadingMoreEnabled(false);
                break;
            default:
                break;
        }
    }

    private Map<String, String> getAddressParams() {
        Map<String, String> params = new HashMap<>();
        params.put(PAGE, "" + page);
        params.put(PAGE_SIZE, "" + pageSize);
        return params;
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    /**
     * The order needs goods_id, goods_number taken from the count text, and address_id of the
     * adapter's selected row. Selection -1 shows "choose an address", an empty list shows "add an
     * address", and a null entry at the selected index also blocks the submit.
     */
    private void submitParams() {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", mGoodsData.getId());
        params.put("goods_number", mTvGoodsCount.getText().toString().trim());
        LogUtil.e("tag","选中的地址："+mAdapter.getSelectItem());
        if(mAdapter!=null&&mAdapter.getSelectItem()==-1){
            ToastUtils.makeText(this,"请选择地址");
        }else {
            if (mAddressData != null && mAddressData.size() > 0) {
                Address.DataBean tempAD = mAddressData.get(mAdapter.getSelectItem());
                if(tempAD==null){
                    ToastUtils.makeText(this,"请选择地址");
                }else {
                    params.put("address_id", tempAD.getId());
                    LogUtil.e("tag","地址ID："+tempAD.getId());
                    mPresenter.operate(params, Type.SUBMIT_SHOPPING);
                }
            } else {
                ToastUtils.makeText(this, "请添加地址");
            }
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.operate(getAddressParams(), Type.GET_ADDRESS);
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled here, so if it fires it only closes the footer and switches it off
        // again.
        mRecyclerView.loadMoreComplete();
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void EditAddress(Address.DataBean address) {
        Intent addIntent = new Intent(this, AddAddressActivity.class);
        addIntent.putExtra("isnewadd", 1);
        addIntent.putExtra("address", address);
        startActivity(addIntent);
    }

    @Override
    public void DeleteAddress(int position) {
        pos = position;
        Map<String, String> params = new HashMap<>();
        // The id is read by position from mAddressData, which must still match the adapter's rows.
        // A successful delete reloads the list through loadSuccess.
        params.put("id", mAddressData.get(position).getId());
        mPresenter.operate(params, Type.DELETE_ADDRESS);
    }

    @Override
    public void DefaultAddress(Address.DataBean address) {
        Map<String, String> params = new HashMap<>();
        params.put("id", address.getId());
        mPresenter.operate(params, Type.DEFAULT_ADDRESS);
    }

    @Override
    public void SelectAddress(int position) {
        LogUtil.e("tag","点击当前位置："+position);
        // This stores the index that submitParams later reads with getSelectItem. The redraw
        // updates which row appears selected.
        mAdapter.setSelectItem(position,true);
        mAdapter.notifyDataSetChanged();
    }
}
