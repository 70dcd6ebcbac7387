/*
 * Backs the shopping and address-list screens: operate maps four Types to requests, fetching the
 * address list by GET and posting orders, deletions and default-address changes with the caller's
 * params. Each POST shows progress before sending and hides it in both callbacks. Every success
 * reaches the view tagged with its own Type, and failures toast the server message. Only the
 * address fetch also calls loadFail.
 */
package com.melberix.yuntie.ui.score.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.Address;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.view.ResultProcessView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

public class ShoppingImpl implements CommonPresenter{

    private Context mContext;
    private ResultProcessView mView;

    public ShoppingImpl(Context context, ResultProcessView view) {
        this.mContext = context;
        this.mView = view;
    }

    private final static String PAGE = "page";
    private final static String PAGE_SIZE = "list_rows";

    @Override
    public void operate(Map<String, String> params,Type type) {
        // Types not listed here, such as SELECT_ADDRESS, leave the switch without sending any
        // request.
        switch (type)
        {
            case GET_ADDRESS:
                getAddress(params);
                break;
            case SUBMIT_SHOPPING:
                submitShopping(params);
                break;
            case DELETE_ADDRESS:
                deleteAddress(params);
                break;
            case DEFAULT_ADDRESS:
                defaultAddress(params);
                break;
        }
    }

    /**
     * 加载收货地址
     * @param params
     */
    private void getAddress(Map<String, String> params) {
        // The params argument is not used; the list comes from a fixed URL and is parsed as
        // Address.
        HttpManager.getInstance().get(mContext, "https://api.shop.example/v3/memberaddress/index", new IJSONCallback() {
            @Override
            public void onSuccess(Object object) {
                // The result is passed on even when it is null.
                mView.loadSuccess(object,Type.GET_ADDRESS);
            }

            @Override
            public void onFailure(int id, String errMsg) {
                // The view always hears of the failure, but the toast is skipped when the error id
                // is 1.
                mView.loadFail(Type.GET_ADDRESS);
                if(id != 1){
                    ToastUtils.makeText(mContext,errMsg);
                }
            }
        },Address.class);
    }

    /**
     * 提交商品
     * @param params
     */
    private void submitShopping(Map<String, String> params) {
        mView.showProgress();
        // Progress is shown before the POST and hidden in each callback, so it does not outlast
        // the response.
        HttpManager.getInstance().post(mContext, "https://api.shop.example/v3/scoreorder/add", true, params,new IJSONCallback() {
            @Override
            public void onSuccess(Object object) {
                mView.hideProgress();
                mView.loadSuccess(object,Type.SUBMIT_SHOPPING);
            }

            @Override
            public void onFailure(int id, String errMsg) {
                mView.hideProgress();
                // As with the other POSTs here, failure is reported only by a toast, without
                // loadFail.
                ToastUtils.makeText(mContext,errMsg);
            }
        },Object.class);
    }

    /**
     * 删除收货地址
     * @param params
     */
    public void deleteAddress(Map<String,String> params) {
        // Public, so it can be called directly as well as through operate with DELETE_ADDRESS;
        // params are posted as given.
        mView.showProgress();
        HttpManager.getInstance().post(mContext, "https://api.shop.example/v3/memberaddress/delete", true, params,new IJSONCallback() {
            @Override
            public void onSuccess(Object object) {
                mView.hideProgress();
                mView.loadSuccess(object,Type.DELETE_ADDRESS);
            }

            @Override
            public void onFailure(int id, String errMsg) {
                mView.hideProgress();
                ToastUtils.makeText(mContext,errMsg);
            }
        },Object.class);
    }

    /**
     * 设置默认地址
     * @param params
     */
    public void defaultAddress(Map<String,String> params) {
        // Public like deleteAddress; it posts params as given and reports success as
        // DEFAULT_ADDRESS.
        mView.showProgress();
        HttpManager.getInstance().post(mContext, "https://api.shop.example/v3/memberaddress/save_default", true, params,new IJSONCallback() {
            @Override
            public void onSuccess(Object object) {
                mView.hideProgress();
                mView.loadSuccess(object,Type.DEFAULT_ADDRESS);
            }

            @Override
            public void onFailure(int id, String errMsg) {
                mView.hideProgress();
                ToastUtils.makeText(mContext,errMsg);
            }
        },Object.class);
    }
}
