/*
 * Loads one page of score-shop goods. operate builds a GET URL from the page and list_rows entries
 * of params, and the response, parsed as Goods, goes to the view tagged with the caller's Type.
 */
package com.melberix.yuntie.ui.score.presenter;

import android.content.Context;

import com.melberix.yuntie.bean.Goods;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.view.ResultView;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

public class ScoreMailImpl implements CommonPresenter{

    private Context mContext;
    private ResultView mView;

    public ScoreMailImpl(Context context, ResultView view) {
        this.mContext = context;
        this.mView = view;
    }

    private final static String PAGE = "page";
    private final static String PAGE_SIZE = "list_rows";

    @Override
    public void operate(Map<String, String> params,final Type type) {
        // params must hold page and list_rows; for example, page 2 and list_rows 10 put page=2 and
        // list_rows=10 into the query string.
        String url =  "https://api.shop.example/v3/scoregoods/index" + "?" +PAGE+ "=" +params.get(PAGE) + "&&" +PAGE_SIZE+ "=" +params.get(PAGE_SIZE);
        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
                @Override
                public void onSuccess(Object object) {
                    // A null result is dropped, so the view gets neither success nor failure for
                    // it.
                    if(object != null)
                        mView.loadSuccess(object,type);
                }

                @Override
                public void onFailure(int id, String errMsg) {
                    mView.loadFail(type);
                    ToastUtils.makeText(mContext, errMsg);
                }
            },Goods.class);
    }
}
