/*
 * Shows contact details with each leading label drawn in gray, and dials the shown phone number
 * when tapped. A tap first checks CALL_PHONE. If missing, the permission is requested and
 * onRequestPermissionsResult calls callPhone on grant; otherwise callPhone runs at once.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.utils.ToastUtils;

public class ContactUsActivity extends BaseActivity {
    private TextView tv_phone, tv_qq, tv_time, tv_address;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_contact_us, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("联系我们");
        setLeftDrawable(R.drawable.selector_back);
        tv_phone = (TextView) findViewById(R.id.tv_contact_phone);
        tv_qq = (TextView) findViewById(R.id.tv_contact_qq);
        tv_time = (TextView) findViewById(R.id.tv_contact_time);
        tv_address = (TextView) findViewById(R.id.tv_contact_address);
    }

    @Override
    protected void initData() {
        super.initData();
        // The phone resource is read but not used; the number dialed comes from tv_phone's
        // displayed text.
        getResources().getString(R.string.contact_phone);
        String contact_qq = getResources().getString(R.string.contact_QQ);
        String contact_time = getResources().getString(R.string.contact_time);
        String contact_address = getResources().getString(R.string.contact_address);
        String contact_qq_hint = "QQ群：";
        String contact_time_hint = "时间：";
        String contact_address_hint = "地址：";
        // The gray span covers as many leading characters as the label has, e.g. "QQ群：" is 4
        // characters, so characters 0 to 3 of contact_qq are colored. This only lines up if each
        // resource string starts with that exact label.
        SpannableString sp_contact_qq = new SpannableString(contact_qq);
        // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the start of the range but not
        // to text added right after the label.
        sp_contact_qq.setSpan(createSpan(), 0, contact_qq_hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString sp_contact_time = new SpannableString(contact_time);
        sp_contact_time.setSpan(createSpan(), 0, contact_time_hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString sp_contact_address = new SpannableString(contact_address);
        sp_contact_address.setSpan(createSpan(), 0, contact_address_hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // If setting the styled text throws, all three views fall back to the same text without
        // color.
        try {
            tv_qq.setText(sp_contact_qq);
            tv_time.setText(sp_contact_time);
            tv_address.setText(sp_contact_address);
        } catch (Exception e) {
            tv_qq.setText(contact_qq);
            tv_time.setText(contact_time);
            tv_address.setText(contact_address);
        }
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // 申请授权
                    ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 123);
                } else {
                    callPhone();
                }
            }
        });
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    /**
     * 颜色span
     */
    private ForegroundColorSpan createSpan() {
        // Returns a new span on each call, so each SpannableString in initData gets its own
        // instance.
        return new ForegroundColorSpan(getResources().getColor(R.color.gray_99));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123:
                // 申请权限成功
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    ToastUtils.makeText(this, "申请打电话权限失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, so it needs CALL_PHONE.
     * It is only reached after the check in the click listener or a grant in
     * onRequestPermissionsResult. The number is whatever text tv_phone currently shows.
     */
    public void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tv_phone.getText()));
        startActivity(intent);
    }
}
