/*
 * Shows one message passed inside the "messageBundle" bundle under the "message" key. It fills in
 * the title, a yyyy-MM-dd date made from a timestamp in seconds, and the content indented by two
 * spaces.
 */
package com.melberix.yuntie.ui.person.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.MessageListModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailActivity extends BaseActivity{
    private TextView tvTitle, tvDate, tvContent;
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_message_detail, null);
    }

    @Override
    protected void initView() {
        super.initView();
        getNavigationBar().setBackgroundColor(Color.parseColor("#fbfbfb"));
        setLeftDrawable(R.drawable.go_back_h);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // Requires the bundle and its parcelable. If either is missing, the following calls throw.
        Bundle bundle = getIntent().getBundleExtra("messageBundle");
        MessageListModel.DataBean data = bundle.getParcelable("message");
        tvTitle.setText(data.getTitle());
        tvDate.setText(timeStamp2Date(data.getCreate_time(), "yyyy-MM-dd"));
        tvContent.setText("  " + data.getContent());
    }

    /**
     * 时间戳转换成字符窜
     * @param seconds
     * @param format
     * @return
     */
    private String timeStamp2Date(String seconds,String format) {
        // A null, empty or literal "null" timestamp gives an empty date instead of an error.
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds: "1600000000" becomes 1600000000000. A
        // non-numeric string throws NumberFormatException. The result uses the device's default
        // locale and time zone.
        return sdf.format(new Date(Long.valueOf(seconds+"000")));
    }
}
