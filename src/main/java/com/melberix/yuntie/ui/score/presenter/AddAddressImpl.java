/*
 * Drives the add-address screen: operate sends SELECT_ADDRESS to a bottom picker dialog and sends
 * SUBMIT_ADDRESS or EDIT_ADDRESS to POST requests that carry the caller's params. Each request
 * shows the view's progress before sending and hides it in both callbacks. Success goes to the
 * view tagged with that action's Type, and failure appears only as a toast of the server message.
 */
package com.melberix.yuntie.ui.score.presenter;

import android.content.Context;

import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.view.ResultProcessView;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.BottomAddress;

import java.util.Map;

public class AddAddressImpl implements CommonPresenter {
    /**
     * Created on the first SELECT_ADDRESS and reused afterwards, so later selections show the same
     * picker instance.
     */
    private BottomAddress mBottomAddress;

    private Context mContext;
    private ResultProcessView mView;
    private BottomAddress.OnGetAddress mOnGetAddress;

    public AddAddressImpl(Context context, ResultProcessView view, BottomAddress.OnGetAddress ongetaddress) {
        this.mContext = context;
        this.mView = view;
        this.mOnGetAddress = ongetaddress;
    }

    @Override
    public void operate(Map<String, String> params,Type type) {
        // Any other Type falls through the switch and does nothing.
        switch (type)
        {
            case SELECT_ADDRESS:
                selectAddress();
                break;
            case SUBMIT_ADDRESS:
                postAddress(params);
                break;
            case EDIT_ADDRESS:
                EditAddress(params);
                break;
        }
    }

    /**
     *添加邮寄地址
     */
    private void postAddress(Map<String,String> params){
        // Progress is shown before the request and hidden in each callback, so it does not stay
        // visible after a response arrives.
        mView.showProgress();HttpManager.getInstance().post(mContext,
                "https://api.shop.example/v3/memberaddress/add", true, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        mView.hideProgress();
                        mView.loadSuccess(object,Type.SUBMIT_ADDRESS);
                    }

                    @Override
                    public void onFailure(int id, String errMsg) {
                        mView.hideProgress();
                        // Failure does not call loadFail, so the view learns of it only through
                        // the toast.
                        ToastUtils.makeText(mContext,errMsg);
                    }
                }, Object.class);
    }

    /**
     *编辑邮寄地址
     */
    private void EditAddress(Map<String, String> params) {
        mView.showProgress();
        HttpManager.getInstance().post(mContext,
                "https://api.shop.example/v3/memberaddress/update", true, params, new IJSONCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        mView.hideProgress();
                        mView.loadSuccess(object,Type.EDIT_ADDRESS);
                    }

                    @Override
                    public void onFailure(int id, String errMsg) {
                        mView.hideProgress();
                        ToastUtils.makeText(mContext,errMsg);
                    }
                },Object.class);
    }

    /**
     * 选择地址
     */
    private void selectAddress() {
        if (mBottomAddress == null) {
            mBottomAddress = new BottomAddress(mContext);
        }
        // The listener is set on every call, not only when the dialog is created, before the
        // dialog is shown.
        mBottomAddress.setOnGetAddress(mOnGetAddress);
        mBottomAddress.show();
    }
}
