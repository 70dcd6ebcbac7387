/*
 * Loads one page of member health evaluations and hands it to a CommentListView. The presenter is
 * its own RequestCommentListCallBack: getMessageList builds the page parameters and passes this to
 * onRequestData. The network callback then forwards to onSuccessCallback or onErrorCallback, which
 * hide progress and update the view. If onRequestData is given another callback, the view itself
 * only hears about the empty-data case.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.content.Context;
import android.util.Log;

import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.model.CommentListModel;
import com.melberix.yuntie.ui.person.model.UserCallback;
import com.melberix.yuntie.ui.person.view.CommentListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListPresenter implements UserCallback.RequestCommentListCallBack {
    private Context context;
    private CommentListView mView;
    private int pageSize = 10;

    public CommentListPresenter(Context context, CommentListView mView) {
        this.context = context;
        this.mView = mView;
    }

    public void getMessageList(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("list_rows", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));

        onRequestData(params, this);
    }

    public void onRequestData(Map<String, String> params, final UserCallback.RequestCommentListCallBack callBack) {

        StringBuffer sb = new StringBuffer();
        sb.append("https://api.example/v3/").append("memberhealthevaluate/index/").append("?");


        // Each entry becomes key=value& without URL encoding. HashMap order is unspecified, so
        // page and list_rows may appear in either order. With an empty map, the trim below removes
        // the '?' instead of an '&'.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // drop the trailing "&"
        String url = sb.substring(0, sb.length() - 1);

        Log.i("BluetoothLEClient", "url>>>>>" + url);

        HttpManager.getInstance().get(context, url, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                CommentListModel mModel = (CommentListModel) json;
                if (mModel != null) {
                    // A response without a data list goes straight to showEmpty and bypasses the
                    // callback; a null model triggers nothing.
                    if (mModel.getData() == null) {
                        mView.showEmpty();
                    } else {
                        List<CommentListModel.DataBean> data = mModel.getData();
                        callBack.onSuccessCallback(data);
                    }
                }
        }

        @Override
        public void onFailure (int errorCode, String desc){
            callBack.onErrorCallback(errorCode, desc);
        }
    }, CommentListModel.class);
}

    @Override
    public void onSuccessCallback(List<CommentListModel.DataBean> list) {
        mView.hideProgress();
        mView.refreshList(list);
    }

    @Override
    public void onErrorCallback(int errorCode, String desc) {
        mView.hideProgress();
        // 650: no network
        if (errorCode == HttpManager.NO_NETWORK) {
            mView.showNoNetwork();
        } else {
            mView.onLoadMessageFailure(errorCode, desc);
        }
    }
}
