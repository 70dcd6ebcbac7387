/*
 * View callbacks for a comment list: show an empty state, replace the list with comment entries,
 * or report a request failure.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.ui.person.model.CommentListModel;

import java.util.List;

public interface CommentListView extends BaseView {
    void showEmpty();

    void refreshList(List<CommentListModel.DataBean> list);

    //网络请求错误的回调
    void onLoadMessageFailure(int errorCode, String errorMsg);
}
