/*
 * View callbacks for a message list: the loaded entries, a per-position read confirmation with a
 * message, and request failures with code.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.base.BaseView;
import com.melberix.yuntie.bean.MessageListModel;

import java.util.List;

public interface MessageListView extends BaseView {

    //获取消息列表
    void onLoadMessageList(List<MessageListModel.DataBean> list);

    //设置消息已读回调
    void onSetMessageRead(int pos, String msg);

    //网络请求错误的回调
    void onLoadMessageFailure(int errorCode, String errorMsg);
}
