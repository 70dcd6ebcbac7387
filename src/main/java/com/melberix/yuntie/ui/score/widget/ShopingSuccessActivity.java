/*
 * Confirmation screen shown as the last step of the points-shop flow. Both the underlined "return
 * to home" link and the acknowledge button close it, and the link also starts MainActivity first.
 */
package com.melberix.yuntie.ui.score.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.ui.main.MainActivity;

public class ShopingSuccessActivity extends BaseActivity {

    private TextView mTvGOIndex;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_shopping_success, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("积分商城");
        setLeftDrawable(R.drawable.selector_back);
        mTvGOIndex = (TextView) findViewById(R.id.tv_go_index);
        // The underline is produced by HTML markup parsed into styled text rather than by a view
        // attribute.
        mTvGOIndex.setText(Html.fromHtml("<u>返回首页</u>"));
        mTvGOIndex.setOnClickListener(this);
        findViewById(R.id.bt_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // finish() runs after the switch for every click, so the acknowledge button and any other
        // clicked view just close the screen; only the home link also starts MainActivity.
        switch (v.getId()) {
            case R.id.tv_go_index:
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                break;
        }
        finish();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

}
