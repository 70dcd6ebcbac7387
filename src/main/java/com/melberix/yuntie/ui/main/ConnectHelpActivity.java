/*
 * Shows a connection help screen with a title and back button, a player image that opens
 * VideoPlayActivity, a reconnect button, and a help line whose phone number is coloured and
 * tappable. Both buttons use this activity as their listener, and onClick tells them apart by view
 * id after the base class has handled the click. Reconnect returns result code 1 with an empty
 * intent and closes the screen. Tapping the number goes through MyClickableSpan, which checks the
 * CALL_PHONE permission on API 23 and above before calling callPhone.
 */
package com.melberix.yuntie.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.utils.ToastUtils;

/**
 * 描述  连接帮助
 */
public class ConnectHelpActivity extends BaseActivity {

    private TextView tv_help;
    private Button btn_reconnect;
    private ImageView iv_player;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_connect_help, null);
    }

    @Override
    protected void initView() {
        setTitle("连接帮助");
        setLeftDrawable(R.drawable.selector_back);
        tv_help = (TextView) findViewById(R.id.tv_help);
        btn_reconnect = (Button) findViewById(R.id.btn_reconnect);
        iv_player = (ImageView) findViewById(R.id.iv_player);
        iv_player.setOnClickListener(this);
        btn_reconnect.setOnClickListener(this);
        setTv_helpSpan();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    public void setTv_helpSpan() {
        CharSequence text = tv_help.getText();
        if (text instanceof Spannable) {

        }
        MyClickableSpan clickableSpan = new MyClickableSpan();
        // The prefix up to and including the second colon is 17 characters, so offset 17 is the
        // first digit of the number; if the prefix wording changes, both setSpan offsets below
        // must move with it.
        SpannableString spannableString = new SpannableString("注:如您有其他问题可拨打客服热线:400-000-0000");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        // 电话号码部分可点击并着色
        spannableString.setSpan(clickableSpan, 17, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, 17, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpan; the white highlight colour
        // keeps the pressed span from showing a tinted background.
        tv_help.setMovementMethod(LinkMovementMethod.getInstance());
        tv_help.setHighlightColor(Color.parseColor("#ffffff"));
        tv_help.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_player:
                startActivity(new Intent(mContext, VideoPlayActivity.class));
                break;
            case R.id.btn_reconnect:
                Intent intent = new Intent();
                // The caller gets resultCode 1; MainActivity treats requestCode 2 with resultCode
                // 1 as the signal to call indexScan on its presenter.
                setResult(1, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer; if it throws, for example when the
     * permission is missing, the exception is caught and a toast asks the user to enable the call
     * permission in settings.
     */
    public void callPhone() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "400-0000000"));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeText(this, "请在设置里面打开拨打电话的权限");
        }
    }

    /**
     * Clickable span over the phone number that drops the default link underline and starts the
     * call flow.
     */
    class MyClickableSpan extends ClickableSpan {
        public MyClickableSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ContextCompat.checkSelfPermission(ConnectHelpActivity.this, Manifest.permission.CALL_PHONE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is not yet granted, it is requested with code 123 and no
                    // call is placed on this tap.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
                } else {
                    callPhone();
                }
            } else {
                callPhone();
            }
        }
    }
}
