/*
 * Chats through EMClient with the account named by the "userId" extra. The list is rebuilt from
 * EMClient's stored messages when the screen opens and after each send, and every line is labeled
 * by whether that account sent it. BaseActivity supplies the layout through onCreateView and the
 * setup through initView, and the send button is handled in onClick.
 */
package com.melberix.yuntie.ui.person.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询：与 extra "userId" 的客服聊天
 */
public class ChatEaseActivity extends BaseActivity {

    private String userId;
    private EditText et_chat_content;
    /**
     * The adapter keeps this same list object, so showMessages refills it in place instead of
     * replacing it.
     */
    private List<String> messages = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_chat_ease, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("在线咨询");
        setLeftDrawable(R.drawable.selector_back);
        userId = getIntent().getStringExtra("userId");
        et_chat_content = (EditText) findViewById(R.id.et_chat_content);
        // The activity itself is the click listener, so send taps arrive at onClick below.
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.lv_chat_message)).setAdapter(adapter);
        showMessages();
    }

    private void showMessages() {
        messages.clear();
        for (EMClient.Message message : EMClient.getInstance().getMessages(userId)) {
            // A message from userId gets the first prefix, and any other message, the user's own
            // sends included, gets the second.
            messages.add((message.from.equals(userId) ? "客服：" : "我：") + message.text);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_chat_send) {
            // The input is trimmed, so text made only of spaces is refused with a toast.
            String content = et_chat_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.makeText(this, "请输入咨询内容");
            } else if (EMClient.getInstance().sendMessage(userId, content)) {
                et_chat_content.setText("");
                // The list is reloaded from EMClient after a send, so the new message shows among
                // the others in stored order.
                showMessages();
            } else {
                ToastUtils.makeText(this, "请先登录");
            }
        }
    }
}
